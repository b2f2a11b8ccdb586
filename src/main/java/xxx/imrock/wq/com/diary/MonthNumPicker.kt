/*
 * Number picker limited to months 1 to 12.
 */
package xxx.imrock.wq.com.diary

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

/**
 * 月份数字
 */
class MonthNumPicker(context: Context, attrs: AttributeSet?): NumberPicker(context, attrs) {

    init {
        maxValue = 12
        minValue = 1
        // Scrolling stops at 12 or 1 instead of wrapping around.
        wrapSelectorWheel = false
    }
}
