package app.diary.filter

import android.widget.EditText
import app.logging.ErrorLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import xxx.imrock.wq.app.self.FeedbackFragment
import xxx.imrock.wq.app.self.R

class FeedbackSender(private val fragment: FeedbackFragment) {
    /**
     * Sends the current text of the input field. It succeeds only if validate() does not throw and
     * isSuccess() is true.
     */
    suspend fun sendSuggestion() {
        when (
            val result =
                try {
                    withContext(Dispatchers.IO) {
                        ApiServiceHolder.getService().createSuggest(
                            fragment.requireView()
                                .findViewById<EditText>(R.id.sf_advice_content_input_et).text.toString(),
                        )
                    }.apply { validate() }.isSuccess()
                } catch (t: Throwable) {
                    // Errors are only logged. The result becomes false, so nothing further
                    // happens.
                    ErrorLogger.log(t)
                    false
                }
        ) {
            // Only a true result closes the screen. False is ignored.
            true -> FeedbackKeyboardCloser(fragment).closeKeyboardFinish()
            false -> Unit
        }
    }
}
