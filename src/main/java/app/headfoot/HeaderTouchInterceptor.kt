/*
 * On a press at or above the cached sticky header's bottom, it intercepts the gesture so the rows
 * beneath it do not receive it.
 */
package app.headfoot

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * 按下位置在缓存的固定标题范围内时 拦截触屏事件
 */
internal class HeaderTouchInterceptor(
        private val owner: StickyHeaderDecoration
) : RecyclerView.SimpleOnItemTouchListener() {

    override fun onInterceptTouchEvent(recyclerView: RecyclerView, motionEvent: MotionEvent) = when (motionEvent.action) {
        MotionEvent.ACTION_DOWN -> {
            // With no cached header, the bottom falls back to 0, so only presses at y 0 or above
            // it qualify.
            motionEvent.y <= (owner.cachedHeader?.second?.itemView?.bottom ?: 0)
        }
        else -> false
    }

}
