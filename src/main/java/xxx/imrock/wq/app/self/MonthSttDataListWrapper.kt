/*
 * Gson wrapper for a nullable "month_list" array of ApiMonthSttData entries.
 */
package xxx.imrock.wq.app.self

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MonthSttDataListWrapper(
  @SerializedName("month_list") val apiMonthSttDataList: List<ApiMonthSttData>?
)
