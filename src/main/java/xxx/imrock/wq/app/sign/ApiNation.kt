/*
 * Holds one nation parsed by Gson from the API and converts it into the app's Nation model.
 */
package xxx.imrock.wq.app.sign

import androidx.annotation.Keep
import app.model.journal.Converter
import app.sign.Nation
import com.google.gson.annotations.SerializedName

/**
 * 接口数据中的一个国家对象
 */
@Keep
internal data class ApiNation(
    @SerializedName("country_code") val callingCode: String? = "",
    @SerializedName("country_cname") val countryName: String? = "",
) : Converter<Nation> {

    override fun convert(): Nation {
        // Gson can still set nulls, so each null field becomes an empty string.
        return Nation(callingCode ?: "", countryName ?: "")
    }
}
