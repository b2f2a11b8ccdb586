package xxx.imrock.wq.app.sign

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 国家数据块列表的包装，用来辅助解析接口数据
 */
@Keep
internal data class NationBlocksWrapper(
    @SerializedName("type_country_list")
    val blocks: List<ApiNationBlock>? = listOf(),
)
