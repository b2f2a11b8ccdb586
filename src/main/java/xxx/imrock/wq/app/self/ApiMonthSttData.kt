/*
 * Gson-mapped monthly count whose convert() normalises the month string to a dot-separated
 * year-month, reads the month number from its last two characters and builds a MonthSttData, with
 * a null count becoming 0.
 */
package xxx.imrock.wq.app.self

import androidx.annotation.Keep
import app.logging.ErrorLogger
import app.model.journal.Converter
import app.model.journal.DateUtils
import app.diary.filter.MonthSttData
import app.diary.filter.YearMonthPatterns
import com.google.gson.annotations.SerializedName

/**
 * 接口返回的月份统计数据，转换为 [MonthSttData]
 */
@Keep
data class ApiMonthSttData(
    @SerializedName("month") val yearMonthStr: String?,
    @SerializedName("total_count") val totalCount: Int?,
): Converter<MonthSttData>{
    override fun convert(): MonthSttData {
        val yearMonth = when {
            // A null month falls back to today's dot date with its last three characters dropped.
            yearMonthStr == null -> DateUtils.getTodayDotDate().dropLast(3)
            YearMonthPatterns.dotYearMonthPattern.matches(yearMonthStr) -> yearMonthStr
            else -> {
                // 非数字分隔符统一替换为 "."
                YearMonthPatterns.looseYearMonthPattern.find(yearMonthStr)?.value?.replace(Regex("\\D"), ".")
                    ?: "0000.00"
            }
        }

        // A value ending in "05" gives 5, and the "0000.00" fallback gives 0; a tail that isn't
        // numeric, such as ".5", throws, is logged, and the month becomes 0.
        val month: Int = try {
            yearMonth.takeLast(2).toInt()
        } catch (e: Throwable) {
            ErrorLogger.log(e)
            0
        }
        return MonthSttData(month, yearMonth, this.totalCount ?: 0)
    }
}
