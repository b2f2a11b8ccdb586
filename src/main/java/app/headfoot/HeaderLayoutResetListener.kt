/*
 * Clears the cached sticky header on each layout change, so the next draw re-creates and
 * re-measures it.
 */
package app.headfoot

import android.view.View

/**
 * 当布局发生变化时 清空固定标题缓存
 */
internal class HeaderLayoutResetListener(
        private val owner: StickyHeaderDecoration
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        owner.cachedHeader = null
    }

}
