/*
 * Holds one titled group of nations parsed by Gson and converts it, with every nested ApiNation,
 * into a NationBlock.
 */
package xxx.imrock.wq.app.sign

import androidx.annotation.Keep
import app.model.journal.Converter
import app.sign.NationBlock
import com.google.gson.annotations.SerializedName

/**
 * 接口数据中的一个国家数据块
 */
@Keep
internal data class ApiNationBlock(
    @SerializedName("title") val title: String? = "",
    @SerializedName("country_list") val countries: List<ApiNation>? = listOf(),
) : Converter<NationBlock> {

    override fun convert(): NationBlock {
        // A null title becomes an empty string and a null list an empty list, so those nulls from
        // the JSON do not reach NationBlock.
        return NationBlock(title ?: "", countries?.map { it.convert() } ?: listOf())
    }
}
