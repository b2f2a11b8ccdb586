/*
 * Number picker limited to years 1970 through 2100.
 */
package xxx.imrock.wq.com.diary

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

/**
 * 年份数字
 */
class YearNumPicker(context: Context, attrs: AttributeSet?): NumberPicker(context, attrs) {

    init {
        maxValue = 2100
        minValue = 1970
        // Scrolling stops at either end instead of jumping from 2100 back to 1970.
        wrapSelectorWheel = false
    }
}
