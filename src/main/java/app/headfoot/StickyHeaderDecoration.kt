/*
 * Draws a copy of the nearest title row at or above the first visible row over the top of a
 * RecyclerView, so the current section title stays pinned while scrolling. The header holder is
 * created, bound, measured and laid out outside the RecyclerView's recycling, and kept with its
 * adapter position in cachedHeader. Adapter-change and layout-change listeners clear that cache,
 * and a touch interceptor takes presses over the header. When the next title reaches the header's
 * bottom, the header is drawn just above that title so it slides off, and with overlay it also
 * fades.
 */
package app.headfoot

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * 实现固定黏着的头部(title)标题.
 */
internal class StickyHeaderDecoration(
        recyclerView: RecyclerView,
        private val overlay: Boolean/*为 true 时标题按下一标题的位置渐隐*/ = false,
        private val isTitle: (position: Int) -> Boolean
) : RecyclerView.ItemDecoration() {
    /**
     * 当前缓存的固定标题
     */
    @JvmField
    internal var cachedHeader: Pair<Int/*下标*/, RecyclerView.ViewHolder/*固定title*/>? = null

    /**
     * Listeners are added only here, and the data observer only if an adapter is already set, so
     * an adapter set later never clears the cache on data changes.
     */
    init {
        recyclerView.adapter?.let { adapter ->
            adapter.registerAdapterDataObserver(AdapterChangeObserver(this))
        }
        recyclerView.addOnLayoutChangeListener(HeaderLayoutResetListener(this))
        //按下位置在固定标题内时 优先触屏拦截处理
        recyclerView.addOnItemTouchListener(HeaderTouchInterceptor(this))
    }

    /**
     * 绘制 重叠的粘性标题视图
     */
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // The child under the top-left padded corner is the first visible row; with no child
        // there, no header is drawn.
        parent
                .findChildViewUnder(parent.paddingLeft.toFloat(), parent.paddingTop.toFloat())
                ?.let {
                    val topPosition = parent.getChildAdapterPosition(it)
                    if (topPosition == RecyclerView.NO_POSITION) return
                    val headerView: View? = if (parent.adapter != null) {
                        var pos = topPosition/*到这里一定不等于负一*/
                        // This walks back from the top row to the nearest title at or above it.
                        // For example, with top row 5 and titles at 0 and 3 it gives 3; with no
                        // title down to 0 it gives NO_POSITION and no header.
                        while (!isTitle(pos)) if (--pos < 0) {
                            pos = RecyclerView.NO_POSITION
                            break
                        }
                        if (pos != RecyclerView.NO_POSITION) {
                            parent.adapter?.let {
                                val adapterType = it.getItemViewType(pos)
                                val cached = cachedHeader
                                // The cached holder is reused only when both the position and the
                                // view type match; otherwise a fresh holder is built.
                                if (cached != null && cached.first == pos && cached.second.itemViewType == adapterType) {
                                    cached.second.itemView
                                } else {//缓存不匹配时重建
                                    // The holder comes straight from createViewHolder, never from
                                    // the recycler, so it is never attached to the list and must
                                    // be measured and laid out by hand before it can draw.
                                    parent.adapter
                                            ?.createViewHolder(parent, adapterType)
                                            ?.also {
                                                (parent.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>?)?.bindViewHolder(it, pos)
                                                val view = it.itemView
                                                // A match_parent width becomes the list's exact
                                                // width minus horizontal padding, and the
                                                // unspecified height lets wrap_content take the
                                                // row's natural height.
                                                val width = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
                                                val height = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)
                                                val childWidth = ViewGroup.getChildMeasureSpec(width, parent.paddingLeft + parent.paddingRight, view.layoutParams.width)
                                                val childHeight = ViewGroup.getChildMeasureSpec(height, parent.paddingTop + parent.paddingBottom, view.layoutParams.height)
                                                view.measure(childWidth, childHeight)
                                                // The holder is laid out at 0,0, so its bottom
                                                // equals its measured height, which the contact
                                                // point below and HeaderTouchInterceptor rely on.
                                                view.layout(0, 0, view.measuredWidth, view.measuredHeight)
                                                cachedHeader = pos to it
                                            }
                                            ?.itemView
                                }
                            }
                        } else null
                    } else null
                    headerView?.let { header ->//粘着标题图时
                        val contactPoint = header.bottom + parent.paddingTop
                        // The row in contact is the one whose bounds, with decorations and
                        // margins, straddle the header's bottom. For example, height 60 and
                        // paddingTop 8 give a contact point of 68, which matches a row spanning 40
                        // to 100.
                        var childInContact: View? = null
                        for (index in 0 until parent.childCount) {
                            val child = parent.getChildAt(index)
                            val bounds = Rect()
                            parent.getDecoratedBoundsWithMargins(child, bounds)
                            if (bounds.bottom > contactPoint && bounds.top <= contactPoint) {
                                childInContact = child
                                break
                            }
                        }
                        // With no row in contact, nothing is drawn this frame.
                        if (childInContact != null) {
                            // A title in contact pushes the header up by ending it at that title's
                            // top; for example, top 40 and height 60 draw it from -20.
                            if (isTitle(parent.getChildAdapterPosition(childInContact))) {
                                var currentTop = parent.paddingTop
                                c.save()
                                // Without overlay, the header is clipped to its pinned slot. With
                                // overlay, it is drawn through a layer whose alpha is the title's
                                // remaining distance divided by its height, times 255; for
                                // example, 50 of 100 gives 127.
                                if (!overlay)
                                    c.clipRect(0, currentTop, c.width, currentTop + header.height)
                                else c.saveLayerAlpha(
                                        RectF(0f, 0f, c.width.toFloat(), c.height.toFloat()),
                                        ((childInContact.top - currentTop).toFloat() / childInContact.height * 0xff).toInt()
                                )
                                c.translate(0f, (childInContact.top - header.height).toFloat())
                                header.draw(c)
                                // saveLayerAlpha pushed a second save, so overlay needs two
                                // restores to rebalance the canvas.
                                if (overlay) c.restore()
                                c.restore()
                            } else {
                                // Any other row in contact leaves the header pinned at the top
                                // padding.
                                c.save()
                                c.translate(0f, parent.paddingTop.toFloat())
                                header.draw(c)
                                c.restore()
                            }
                        }
                    }
                }
    }

}
