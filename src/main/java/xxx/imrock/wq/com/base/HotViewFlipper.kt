/*
 * A ViewFlipper whose first shown child comes from a styled attribute read at construction. The
 * choice is applied once inflation has added the children.
 */
package xxx.imrock.wq.com.base

import android.content.Context
import android.util.AttributeSet
import android.widget.ViewFlipper
import xxx.imrock.wq.com.R

class HotViewFlipper(context: Context, set: AttributeSet?)
    : ViewFlipper(context, set) {
    private val initialView = context.theme.obtainStyledAttributes(set,
            R.styleable.HotViewFlipperAttrs, 0, 0)
            .let {
                val value = try {
                    it.getInteger(R.styleable.HotViewFlipperAttrs_initialView, 0)
                } catch (e: Throwable) {
                    0
                }
                it.recycle()
                value
            }

    override fun onFinishInflate() {
        super.onFinishInflate()

        if (childCount > 0)
            // Wrapped by the child count. For example, a value of 5 with 3 children shows child 2.
            displayedChild = initialView.rem(childCount)
    }
}
