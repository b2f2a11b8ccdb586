/*
 * Shows a loading indicator, stores the picked filter index in the fragment's view model, clears
 * the keyword, then asks the view model to reload the writing list.
 */
package app.diary.filter

import app.base.ext.showLoading
import kotlinx.coroutines.CoroutineScope
import xxx.imrock.wq.app.self.MyWritingFragment

/** Applies the picked diary filter and reloads the writing list. */
@Suppress("FunctionName", "UNUSED_PARAMETER", "UnusedPrivateProperty")
class DelayedRefreshCoroutine(
    private val fragment: MyWritingFragment,
    private val index: Int
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        fragment.showLoading(800L)
        with(fragment.viewModel) {
            checkedDiaFilterIndex.value = index
            // The keyword is cleared so a year-month keyword left by YearMonthValidateCoroutine
            // does not narrow the new filter.
            keyword = ""
            initOrRefreshByFilterChanged()
        }
    }
}
