/*
 * Holds one user's diary counts and diary lists as parsed by Gson; any missing key leaves its
 * field null.
 */
package xxx.imrock.wq.app.self

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import xxx.imrock.wq.mod.diary.ApiDiary

@Keep
data class MyDiariesData(
    @SerializedName("collect_diary_count") val collectedCount: Int?,
    @SerializedName("create_diary_count") val myWritingCount: Int?,
    @SerializedName("collect_diary_list") val collected: List<ApiDiary>?,
    @SerializedName("create_diary_list") val myWriting: List<ApiDiary>?,
)
