/*
 * Gson-mapped journal filter payload whose convert() builds a DiaFilter, turning a null code or
 * name into an empty string and a null cover type or count into 0.
 */
package xxx.imrock.wq.app.self

import androidx.annotation.Keep
import app.model.journal.Converter
import app.diary.filter.DiaFilter
import com.google.gson.annotations.SerializedName

/**
 * 接口返回的回忆簿筛选数据，转换为 [DiaFilter]，缺失字段取空串或 0
 */
@Keep
data class ApiDiaFilter (
    @SerializedName("journal_code") val journalCode: String?,
    @SerializedName("journal_name") val journalName: String?,
    @SerializedName("cover_type") val jouThemeId: Int?,
    @SerializedName("all_diary_count") val totalCountIn: Int?,
    @SerializedName("not_publish_diary_count") val unPubCountIn: Int?,
): Converter<DiaFilter>{
    override fun convert(): DiaFilter {
        // Arguments are passed by position, so their order must match DiaFilter's constructor; a
        // payload missing not_publish_diary_count gives an unpublished count of 0.
        return DiaFilter(this.journalCode ?: "", this.journalName ?: "", this.jouThemeId ?: 0, this.totalCountIn ?: 0, this.unPubCountIn ?: 0)
    }
}
