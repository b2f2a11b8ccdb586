/*
 * Gson model of one calendar day, converted to DaySttData with 0 for absent counts.
 */
package xxx.imrock.wq.app.diary

import androidx.annotation.Keep
import app.diary.editor.DaySttData
import app.model.journal.Converter
import app.model.journal.DateUtils
import com.google.gson.annotations.SerializedName

/**
 * One day of /diary/calendardatalist: its date (yyyy-MM-dd), how many diaries and how many unread.
 */
@Keep
data class ApiDaySttData(
    @SerializedName("date")
    val date: String?,
    @SerializedName("total_count")
    val total: Int?,
    @SerializedName("unread_count")
    val unread: Int?
) : Converter<DaySttData> {
    /**
     * The day is the text after the last dash: a value ending in -07 gives 7, and a missing or
     * non-numeric tail gives 0.
     */
    override fun convert(): DaySttData = DaySttData(
        date?.substringAfterLast("-")?.toIntOrNull() ?: 0,
        DateUtils.normalizeDotDate(date),
        total ?: 0,
        unread ?: 0
    )
}
