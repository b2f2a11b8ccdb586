package xxx.imrock.wq.app.self

import androidx.annotation.Keep

import l.c.b.t.b

/**
 * Every level is nullable, so readers must null-check mdData before reaching the lists.
 */
@Keep
data class MyDiaryWrapper(@b("detail_user") val mdData: MyDiariesData?)
