/*
 * Gson model of one diary entry as the server sends it, which convert() turns into the app's Diary
 * with every nullable field replaced by a default.
 */
package xxx.imrock.wq.mod.diary

import androidx.annotation.Keep
import app.diary.model.Diary
import app.model.journal.Converter
import app.model.journal.DateUtils
import com.google.gson.annotations.SerializedName

/**
 * apiDate is the only field typed as non-null, and it is passed through DateUtils.normalizeDotDate
 * before it reaches Diary.
 */
@Keep
data class ApiDiary(
    @SerializedName("diary_code")
    val code: String?,
    @SerializedName("content")
    val content: String?,
    @SerializedName("date")
    val apiDate: String,
    @SerializedName("weather")
    val weather: Int?,
    @SerializedName("mood")
    val mood: Int?,
    @SerializedName("view_count")
    val viewCount: Int?,
    @SerializedName("publish_state")
    val stateId: Int?,
    @SerializedName("is_self")
    val isMyDiaryId: Int?,
    @SerializedName("is_collect")
    val collectedId: Int?,
    @SerializedName("illegal_info")
    val illegalInfo: String?,
    @SerializedName("journal_code")
    val journalCode: String?,
    @SerializedName("journal_name")
    val journalName: String?,
    @SerializedName("cover_type")
    val journalCover: Int?,
    @SerializedName("nick_name")
    val authorName: String?,
    @SerializedName("comment_count")
    val commentCount: Int?,
    @SerializedName("favour_count")
    val likedCount: Int?,
    @SerializedName("is_favour")
    val isLikedId: Int?
) : Converter<Diary> {
    /**
     * Weather, mood and cover type fall back to 1, counts fall back to 0 and strings to empty. The
     * flags is_self, is_collect and is_favour are true only for exactly 1, so null and 0 both give
     * false; for example, an isLikedId of 2 also yields false.
     */
    override fun convert(): Diary {
        // Publish state 2 is public; anything else, including a missing value, is not
        return Diary(
            code.orEmpty(), content.orEmpty(), DateUtils.normalizeDotDate(apiDate),
            isMyDiaryId == 1, collectedId == 1, if (stateId == 2) {
            Diary.DiaryState.PUBLIC
        } else {
            Diary.DiaryState.UN_PUBLIC
        },
            weather ?: 1, mood ?: 1, viewCount ?: 0,
            illegalInfo.orEmpty(), journalCode.orEmpty(), journalName.orEmpty(),
            journalCover ?: 1, authorName.orEmpty(), commentCount ?: 0,
            likedCount ?: 0, isLikedId == 1
        )
    }
}
