package xxx.imrock.wq.app.self

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 接口返回的 [ApiDiaFilter] 列表的包装
 */
@Keep
data class DiaFiltersWrapper(
    @SerializedName("filter_list") val apiDiaFilters: List<ApiDiaFilter>?,
)
