/*
 * Closes the report editor by popping the back stack. When the soft keyboard is shown, it first
 * hides the keyboard from the content input and waits for the content scroll view's next layout.
 */
package app.diary.editor

import android.widget.EditText
import android.widget.ScrollView
import app.base.ext.hideKeyboard
import app.base.ext.awaitNextLayout
import xxx.imrock.wq.app.base.SoftInputKeyboard
import xxx.imrock.wq.app.diary.R
import xxx.imrock.wq.app.diary.ReportFragment

suspend fun closeKeyboardFinish(fragment: ReportFragment) {
    // Hiding the keyboard and scrolling are skipped when the keyboard is not shown.
    if (SoftInputKeyboard.keyboardShown) {
        val editText = fragment.requireView().findViewById<EditText>(R.id.report_content_input_et)
        val scrollView = fragment.requireView().findViewById<ScrollView>(R.id.report_content_scroll_v)
        editText.hideKeyboard()
        scrollView.awaitNextLayout()
    }
    // Runs in both cases, so the screen always goes back, right away when no keyboard shows.
    fragment.navController.popBackStack()
}
