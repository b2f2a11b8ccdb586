/*
 * An adapter base that, on a GridLayoutManager, gives head and foot positions a full row and every
 * other item one span. Attaching installs the lookup and remembers the RecyclerView. Detaching
 * forgets the RecyclerView and restores the default lookup, so getSpanIndex returns -1 while
 * detached.
 */
package app.headfoot

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 网格布局下 让 头/脚 区间跨满整行
 */
abstract class GridSpanAdapter<T : Any>(
        data: List<T>
) : HeadFootAdapter<T>(data) {

    /**
     * The lookup is installed only if the grid layout manager is already set when the adapter is
     * attached.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        recyclerView.layoutManager?.let {
            if (it is GridLayoutManager) it.spanSizeLookup = GridSpanSizeLookup(it, this)
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
        recyclerView.layoutManager?.let {
            if (it is GridLayoutManager) it.spanSizeLookup = GridLayoutManager.DefaultSpanSizeLookup()
        }
    }

    /** The column of the item at adapter [position]; -1 for a head, a foot or no position. */
    fun getSpanIndex(position: Int): Int {
        val index = getItemIndex(position)
        val manager = recyclerView?.layoutManager as? GridLayoutManager
        // The column comes from the lookup, which derives it from the span sizes of the positions
        // before this one.
        return if (index < 0 || manager == null) -1 else manager.spanSizeLookup.getSpanIndex(position, manager.spanCount)
    }

    private var recyclerView: RecyclerView? = null

    internal class GridSpanSizeLookup(
            private val manager: GridLayoutManager,
            private val adapter: GridSpanAdapter<*>
    ) : GridLayoutManager.SpanSizeLookup() {
        /**
         * position - [0,oo) -> result - x[1,oo)
         */
        override fun getSpanSize(position: Int) = run {
            // Head positions are 0 until headViewCount; for example, with spanCount 3 and two
            // heads, positions 0 and 1 get size 3 and every other position outside footRange gets
            // 1.
            val head = adapter.headViewCount.takeIf { it > 0 }?.let { 0 until it }?.contains(position) ?: false
            val foot = adapter.footRange?.contains(position) ?: false
            if (head || foot) {
                manager.spanCount/*头脚跨满整行*/
            } else 1
        }
    }

}
