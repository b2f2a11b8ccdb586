package app.diary.editor

import android.view.View
import xxx.imrock.wq.app.diary.CalendarFragment

class DayClickListener(
    private val day: DaySummary,
    private val owner: CalendarFragment.DaySttAdapter
) : View.OnClickListener {
    /**
     * Returns the tapped day's yyyy.MM.dd string under "ccDateStr".
     */
    override fun onClick(v: View?) {
        owner.baseDialog.apply {
            setResultKeyValue("ccDateStr", day.dateStr)
            navController.j()
        }
    }
}
