/*
 * Gson fills three nullable fields from JSON keys: diaries from "common_list", an Int from
 * "calendar_has_unread", and a journal from "simple_journal".
 */
package xxx.imrock.wq.mod.diary

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import xxx.imrock.wq.mod.core.ApiJournal

@Keep
data class DiariesInJouWrapper(
    @SerializedName("common_list")
    val apiDiaries: List<ApiDiary>?,
    @SerializedName("calendar_has_unread")
    val showUnreadId: Int?,
    @SerializedName("simple_journal")
    val apiJournal: ApiJournal?
)
