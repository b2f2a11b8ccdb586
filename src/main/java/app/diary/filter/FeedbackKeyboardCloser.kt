package app.diary.filter

import android.widget.EditText
import android.widget.ScrollView
import app.base.ext.awaitNextLayout
import app.base.ext.hideKeyboard
import xxx.imrock.wq.app.base.SoftInputKeyboard
import xxx.imrock.wq.app.self.FeedbackFragment
import xxx.imrock.wq.app.self.R

class FeedbackKeyboardCloser(private val fragment: FeedbackFragment) {
    suspend fun closeKeyboardFinish() {
        // With no keyboard shown, this skips hiding and navigates straight away.
        if (SoftInputKeyboard.keyboardShown) {
            // Hide the keyboard and wait for the layout before leaving the screen
            fragment.requireView().findViewById<EditText>(R.id.sf_advice_content_input_et).apply {
                hideKeyboard()
                fragment.requireView().findViewById<ScrollView>(R.id.sf_advice_content_scroll_v).awaitNextLayout()
            }
        }
        // Runs in both branches, after the layout wait when the keyboard was hidden.
        fragment.navController.popBackStack()
    }
}
