/*
 * Gson pairs one diary from "detail_diary" with a journal from "simple_journal"; either can be
 * null.
 */
package xxx.imrock.wq.mod.diary

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import xxx.imrock.wq.mod.core.ApiJournal

@Keep
data class DiaryWithJouWrapper(
    @SerializedName("detail_diary")
    val apiDiary: ApiDiary?,
    @SerializedName("simple_journal")
    val apiJournal: ApiJournal?
)
