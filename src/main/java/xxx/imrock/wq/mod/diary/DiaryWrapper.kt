/*
 * Gson reads a single nullable diary from the "publish_diary" JSON key.
 */
package xxx.imrock.wq.mod.diary

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DiaryWrapper(
    @SerializedName("publish_diary")
    val apiDiary: ApiDiary?
)
