/*
 * Applies a year and month picked in a dialog to the calendar view model, reloading only when the
 * choice differs from the current month.
 */
package app.diary.editor

import android.content.DialogInterface
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import xxx.imrock.wq.app.diary.CalendarFragment

class YearMonthPickListener(
    private val fragment: CalendarFragment,
    private val newYear: Ref.IntRef,
    private val newMonth: Ref.IntRef
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        fragment.launch {
            with(fragment.viewModel) {
                // The shared refs are read at click time, so the picker's latest selection is
                // used.
                val selectedYear = newYear.element
                val selectedMonth = newMonth.element
                if (selectedYear != year || selectedMonth != month) {
                    // These are assigned first because the reload rebuilds the calendar from them.
                    year = selectedYear
                    month = selectedMonth
                    reloadCurrentYearMonth()
                }
            }
        }
    }
}
