/*
 * Clears the decoration's cached sticky header when the adapter reports a full data set change.
 */
package app.headfoot

import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter变化时 确保刷新缓存
 */
internal class AdapterChangeObserver(
        private val owner: StickyHeaderDecoration
) : RecyclerView.AdapterDataObserver() {

    override fun onChanged() {
        owner.cachedHeader = null
    }

}
