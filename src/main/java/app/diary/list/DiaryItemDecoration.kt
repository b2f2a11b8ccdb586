/*
 * Applies one fixed offset to every item, with no check of position or view type, so the last card
 * gets it too.
 */
package app.diary.list

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.base.ext.dp

open class DiaryItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // negative bottom offset lets consecutive cards overlap
        outRect.bottom = -18.dp
    }
}
