package app.diary.filter

import app.base.ext.showLoading
import app.model.journal.DateUtils
import kotlinx.coroutines.CoroutineScope
import xxx.imrock.wq.app.self.MyWritingFragment

/** Applies a year-month keyword filter to the writing list. */
@Suppress("FunctionName", "UNUSED_PARAMETER", "UnusedPrivateProperty")
class YearMonthValidateCoroutine(
    private val fragment: MyWritingFragment,
    private val input: String?
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        fragment.showLoading(800L)

        val yearMonthValue: String = this.input?.let { input ->
            if (YearMonthPatterns.dashYearMonthPattern.matches(input)) {
                input // Input is already in the expected format
            } else {
                // Normalize the separator to '-'
                // Every non-digit becomes '-', e.g. "2024.05" gives "2024-05"; input with no match
                // gives "0000-00".
                YearMonthPatterns.looseYearMonthPattern.find(input)?.value?.replace(Regex("\\D"), "-") ?: "0000-00"
            }
        } ?: DateUtils.getTodayDashDate().dropLast(3)

        with(fragment.viewModel) {
            // The keyword must be set before the refresh that reads it.
            keyword = yearMonthValue
            initOrRefreshByFilterChanged()
        }
    }
}
