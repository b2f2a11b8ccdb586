/*
 * Handles a click on a diary filter item: it closes the filter panel, then starts the list refresh
 * in a new coroutine on the fragment's scope. It uses the item's position as the filter index.
 */
package app.diary.filter

import android.view.View
import kotlinx.coroutines.launch
import xxx.imrock.wq.app.self.MyWritingFragment
import xxx.imrock.wq.app.self.MyWritingFragment.DiaryFilterAdapter

/** Click handling of a diary filter item in MyWritingFragment. */
@Suppress("FunctionName", "UNUSED_PARAMETER", "UnusedPrivateProperty")
class MyWritingCoroutine(
    private val fragment: MyWritingFragment,
    private val diaFilter: DiaFilter,
    private val adapter: DiaryFilterAdapter,
    private val holder: DiaryFilterAdapter.FilterViewHolder,
    private val position: Int
) {

    suspend operator fun invoke(view: View) {
        fragment.closeFilterPanel()

        // The refresh runs in its own coroutine, so invoke returns right after the panel is
        // closed.
        fragment.launch {
            DelayedRefreshCoroutine(fragment, position)(this)
        }
    }
}
