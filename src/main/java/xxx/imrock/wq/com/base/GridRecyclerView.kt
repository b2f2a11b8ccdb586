/*
 * A RecyclerView that gives grid layout animations a row and column for each child when it uses a
 * GridLayoutManager. Otherwise it keeps RecyclerView's default parameters. Positions are counted
 * back from the last item, so the last item always sits in the last column of the last row.
 */
package xxx.imrock.wq.com.base

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.GridLayoutAnimationController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

open class GridRecyclerView(context: Context, set: AttributeSet?)
    : RecyclerView(context, set, 0) {
    // Supplies row/column parameters so a grid layout animation can run on a GridLayoutManager.
    override fun attachLayoutAnimationParameters(child: View?,
                                                 params: ViewGroup.LayoutParams?,
                                                 index: Int,
                                                 count: Int) {
        if (adapter != null && layoutManager is GridLayoutManager
                && params != null) {

            // Reuses existing parameters when they are already grid parameters and replaces any
            // other kind.
            var lap = params.layoutAnimationParameters as? GridLayoutAnimationController.AnimationParameters
            if (lap == null) {
                lap = GridLayoutAnimationController.AnimationParameters()
                params.layoutAnimationParameters = lap
            }

            val columns = (layoutManager as GridLayoutManager).spanCount
            lap.count = count
            lap.index = index
            lap.columnsCount = columns
            // Rounded up, so a partial last row is counted.
            lap.rowsCount = (count + columns - 1) / columns

            // With count 7 and 3 columns there are 3 rows. Index 6 gets column 2, row 2, and index
            // 3 gets column 2, row 1. Index 0 gets column 2, row 0, so the partial row is the top
            // one.
            val invertedIndex = count - 1 - index
            lap.column = columns - 1 - invertedIndex % columns
            lap.row = lap.rowsCount - 1 - invertedIndex / columns
        } else {
            // Used when there is no adapter, no grid manager, or no params.
            super.attachLayoutAnimationParameters(child, params, index, count)
        }
    }
}
