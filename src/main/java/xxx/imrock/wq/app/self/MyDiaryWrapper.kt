/*
 * Gson envelope whose "detail_user" object becomes MyDiariesData; it is null when that key is
 * absent.
 */
package xxx.imrock.wq.app.self

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class MyDiaryWrapper(@SerializedName("detail_user") val mdData: MyDiariesData?)
