package xxx.imrock.wq.com.diary

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import app.headfoot.CompactCountView
import app.base.ext.dp

/**
 * 评论数量
 */
class CardComtCountTextView(context: Context, attrs: AttributeSet?) : CompactCountView(context, attrs) {

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // maxWidth caps the label, so a large comment count cannot widen the card row.
        maxWidth = 48.dp
        // Bubble icon on the left only; the zeros leave top, right and bottom empty.
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.dia_ic_count_bubble,0,0,0)
        compoundDrawablePadding = 2.dp
        gravity = Gravity.CENTER_VERTICAL
        // COMPLEX_UNIT_PX takes the value dp returns as raw pixels, with no further scaling.
        setTextSize(TypedValue.COMPLEX_UNIT_PX,10.dp.toFloat())
    }

    /**
     * 设置评论数量
     * @param count 评论数量
     */
    fun setCommentCount(count: Int) {
        setCompactCount(count, "评论")
    }

}
