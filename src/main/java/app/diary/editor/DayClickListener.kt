/*
 * Hands the clicked day's date string back as the "ccDateStr" navigation result, then closes the
 * calendar dialog by popping the back stack.
 */
package app.diary.editor

import android.view.View
import app.base.ext.setNavigationResult
import xxx.imrock.wq.app.diary.CalendarFragment

class DayClickListener(
    private val day: DaySttData,
    private val owner: CalendarFragment.DaySttAdapter
) : View.OnClickListener {
    override fun onClick(v: View?) {
        owner.baseDialog.apply {
            setNavigationResult("ccDateStr", day.dateStr)
            navController.popBackStack()
        }
    }
}
