package xxx.imrock.wq.app.self

import androidx.annotation.Keep

import l.c.b.t.b

import xxx.imrock.wq.mod.diary.ApiDiary

/**
 * Every field is nullable, so callers must handle missing counts and lists.
 */
@Keep
data class MyDiariesData(
    @b("collect_diary_count") val collectedCount: Int?,
    @b("create_diary_count") val myWritingCount: Int?,
    @b("collect_diary_list") val collected: List<ApiDiary>?,
    @b("create_diary_list") val myWriting: List<ApiDiary>?,
)
