/*
 * Readies the EditText and asks the input method to show the keyboard for it, skipping any
 * visibility, focusability or focus step that is already in place.
 */
package app.headfoot

import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * 使 [editText] 可见并获得焦点后显示软键盘, [host] 不是 [InputMethodManager] 时不操作
 */
internal class ShowSoftInputRunnable(
        private val editText: EditText,
        private val host: Any?
) : Runnable {

    override fun run() {
        (host as? InputMethodManager)?.let { imm ->
                if (editText.visibility != View.VISIBLE) editText.visibility = View.VISIBLE
                if (!editText.isFocusable) editText.isFocusable = true
                // Focus comes before showSoftInput, which acts on the focused view.
                if (!editText.isFocused) editText.requestFocus()
                imm.showSoftInput(editText, 0)
        }
    }

}
