/*
 * Moves each pager page up by offset times its position.
 */
package app.journal.ui

import android.view.View
import androidx.viewpager2.widget.ViewPager2

/**
 * 页面偏移变换器
 */
class PageOffsetTransformer(private val offset: Int) : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        // Example: offset 250 at position -1 gives translationY +250.
        page.translationY = -offset * position
    }
}
