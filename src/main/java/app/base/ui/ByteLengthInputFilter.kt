/*
 * Input filter that caps text length in weighted units, where characters up to U+00FF count 1 and
 * all others count 2. filter adds the size of the kept text to the size of the insertion. It
 * passes the insertion unchanged when the sum fits and otherwise cuts it to the longest prefix
 * that fits.
 */
package app.base.ui

import android.text.InputFilter
import android.text.Spanned

class ByteLengthInputFilter(private val maxLength: Int) : InputFilter {
    private fun byteLength(s: String?): Int {
        if (s == null || s.isEmpty()){
            return 0
        }
        var newLength = 0
        for (char in s) {
            newLength += if (char <= '\u00ff') {
                1
            } else {
                2
            }
        }
        return newLength
    }

    // 返回字节长度不超过 byteIndex 的最长前缀的结束位置
    private fun String.indexOfByteIndex(byteIndex: Int): Int {
        if (isEmpty()) {
            return 0
        }
        var count = 0
        for (index in indices) {
            count += if (this[index] <= '\u00ff') {
                1
            } else {
                2
            }
            // Example with "a中b" and byteIndex 2: 'a' brings the count to 1 and '中' brings it to
            // 3, which is over 2, so index 1 is returned and only "a" is kept.
            if (count == byteIndex) {
                return index + 1
            }
            if (count > byteIndex) {
                return index
            }
        }
        // Not reached from filter, which only calls this when the insertion is longer than
        // byteIndex.
        return 0
    }

    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        if (dest != null && source != null) {
            val newText =  source.subSequence(start, end).toString()
            val newLength = byteLength(newText)
            // The text kept is dest without the range dstart..dend that the input replaces.
            val oldLength = byteLength(dest.toString()) - byteLength(dest.subSequence(dstart, dend).toString())
            if (newLength + oldLength > maxLength) {
                // With no room left, the whole insertion is dropped.
                if (oldLength >= maxLength) {
                    return ""
                }
                val byteIndex = newText.indexOfByteIndex(maxLength - oldLength)
                return newText.substring(0, byteIndex)
            } else {
                return null
            }
        } else {
            return null
        }
    }
}
