package app.journal.ui

import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.observe
import androidx.viewpager2.widget.ViewPager2
import xxx.imrock.wq.app.journal.MainFragment

/**
 * ViewPager2 布局监听器，用于设置页面偏移并绑定适配器
 */
class PagerLayoutListener(
    private val view: View,
    private val fragment: MainFragment,
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // Removed first so this runs once; otherwise every layout pass would add another
        // decoration and observer.
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val pager = view as ViewPager2
        if (fragment.initialOffset > 0) {
            // 设置偏移效果
            pager.offscreenPageLimit = 1
            // Example: width = 1000, initialOffset = 100, cardWidth = 600 gives gap 150 and
            // pageOffset 250.
            val gap = (pager.width - fragment.initialOffset -
                    MainFragment.cardWidth) / 2
            val pageOffset = fragment.initialOffset + gap
            pager.setPageTransformer(PageOffsetTransformer(pageOffset))
            pager.addItemDecoration(fragment.pageDecoration)
        }

        // 初始化适配器
        val adapter = fragment.JournalPagerAdapter(
            fragment.viewModel.journals.value.orEmpty()
        )
        // The adapter starts from the current journals value, or an empty list if it has
        // none.
        val updateCallback = MainFragment.PagerUpdateCallback(adapter)
        pager.adapter = adapter

        // 观察数据变化
        fragment.viewModel.journals.observe(fragment.viewLifecycleOwner,
            JournalListObserver(pager, adapter, updateCallback, fragment))
    }
}
