/*
 * Returns the picked month's yearMonth string to the previous screen under the key "ccYmStr", then
 * pops the calendar off the back stack.
 */
package app.diary.filter

import android.view.View
import app.base.ext.setNavigationResult
import xxx.imrock.wq.app.self.MonthlyCalFragment
import xxx.imrock.wq.app.self.MonthlyCalFragment.MonthCardAdapter

/** Hands the picked month back to the previous screen and leaves the calendar. */
@Suppress("FunctionName", "UNUSED_PARAMETER", "UnusedPrivateProperty")
class MonthlyCalNavigateCoroutine(
    private val fragment: MonthlyCalFragment,
    private val item: MonthSttData,
    private val adapter: MonthCardAdapter,
    private val dayCell: MonthCardAdapter.MonthCardViewHolder
) {

    suspend operator fun invoke(view: View) {
        // The result is stored before leaving, while this fragment is still on the back stack.
        fragment.setNavigationResult("ccYmStr", item.yearMonth)
        fragment.navController.popBackStack()
    }
}
