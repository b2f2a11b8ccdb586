/*
 * Gson-mapped wrapper whose nullable list is read from the JSON key common_list.
 */
package xxx.imrock.wq.app.diary

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DaySttDataListWrapper(
        @SerializedName("common_list")
        val apiDaySttDataList: List<ApiDaySttData>?)
