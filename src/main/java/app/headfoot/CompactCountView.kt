/*
 * A single-line text view that ends overflowing text with an ellipsis and can show counts in a
 * compact form.
 */
package app.headfoot

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

open class CompactCountView @JvmOverloads constructor(context: Context, attrs: AttributeSet?)
    : AppCompatTextView(context, attrs) {

    init {
        setMaxLines(1)
        setEllipsize(TextUtils.TruncateAt.END)
    }

    fun setCompactCount(count: Int, textWhenIllegal: String) {
        // For example, 42 gives "42 ", 1234 gives "1.2k ", 100000 gives "100k " and 250000 gives
        // "100k+ ", while zero and negatives fall to textWhenIllegal.
        setText(
                when (count) {
                    in 1..999 -> "$count "
                    in 1000..99999 -> String.format("%.1fk ", count / 1000f)
                    100000 -> "100k "
                    in 100001..Int.MAX_VALUE -> "100k+ "
                    else -> textWhenIllegal
                }
        )
    }

}
