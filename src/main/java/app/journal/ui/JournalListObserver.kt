/*
 * Receives each new journal list and hands it to the pager adapter for a diff-based update. It
 * then scrolls back to the first page when the count changed or the fragment flagged a refresh.
 */
package app.journal.ui

import androidx.viewpager2.widget.ViewPager2
import app.model.journal.Journal
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import xxx.imrock.wq.app.journal.MainFragment

/**
 * 日志列表变化时更新适配器，数量变化或需要刷新时滚动回第一页
 */
class JournalListObserver(
    private val pager: ViewPager2,
    private val adapter: MainFragment.JournalPagerAdapter,
    private val updateCallback: MainFragment.PagerUpdateCallback,
    private val fragment: MainFragment,
) : (List<Journal>) -> Unit {

    override fun invoke(list: List<Journal>) {
        // Read before submitNewDataByDiffCalc, which changes the journals shown (foot pages not counted).
        val oldCount = adapter.dataCount
        // Example: 5 journals shown and 6 arriving makes changed true.
        val changed = list.size != oldCount
        adapter.submitNewDataByDiffCalc(list, MainFragment.JournalDiffCallback(), fragment, updateCallback)
        if (fragment.refreshPending || changed) {
            // The flag is cleared before the delayed scroll, so one request scrolls only once.
            fragment.refreshPending = false
            fragment.launch {
                // The 300 ms pause runs in the fragment's coroutine scope before the animated jump
                // to page 0.
                delay(300)
                pager.setCurrentItem(0, true)
            }
        }
    }
}
