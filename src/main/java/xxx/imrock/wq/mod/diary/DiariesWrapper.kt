/*
 * Gson fills the nullable diary list from "source_list", or from "common_list" as an alternate
 * key.
 */
package xxx.imrock.wq.mod.diary

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DiariesWrapper(
    @SerializedName(value = "source_list", alternate = ["common_list"])
    val apiDiaries: List<ApiDiary>?
)
