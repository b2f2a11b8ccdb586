/*
 * Picks a report target from the fragment, sends the typed text off the main thread through
 * DiaryApiProvider, and closes the screen only when the server reports success. A comment code
 * takes priority over the diary code, and with both blank no request goes out. Any thrown error is
 * logged and leaves the screen open.
 */
package app.diary.editor

import android.widget.EditText
import android.widget.ScrollView
import com.google.android.material.snackbar.Snackbar
import app.logging.ErrorLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import xxx.imrock.wq.app.diary.ReportFragment
import xxx.imrock.wq.app.diary.R

/**
 * Sends the typed report text, reporting either a comment (type 2) or an object (type 3).
 */
object ReportSendCoroutine : suspend (ReportFragment) -> Unit {

    override suspend fun invoke(fragment: ReportFragment) {
        with(fragment) {
            // The text is read before the IO switch, so the view is touched only in the calling
            // coroutine's context.
            val content = requireView().findViewById<EditText>(R.id.report_content_input_et).text.toString()
            var success = false
            try {
                val response = withContext(Dispatchers.IO) {
                    val commentCode = commentIdDelegate.value
                    val objectCode = diaryIdDelegate.value
                    if (commentCode.isNullOrBlank()) {
                        if (objectCode.isNullOrBlank()) {
                            // With a null response there is no snackbar, success stays false and
                            // nothing closes.
                            null
                        } else {
                            DiaryApiProvider.diaryApi.reportObject(
                                objectCode,
                                content,
                                3
                            )
                        }
                    } else {
                        DiaryApiProvider.diaryApi.createReport(
                            commentCode,
                            content,
                            2
                        )
                    }
                }
                response?.validate()
                success = response?.isSuccess() ?: false
                val message = response?.message
                // Only failure messages are shown; the message of a successful response is
                // dropped.
                if (!message.isNullOrBlank() && !success) {
                    Snackbar.make(
                        requireView().findViewById<ScrollView>(R.id.report_content_scroll_v),
                        message,
                        Snackbar.LENGTH_SHORT
                    ).show()
                }
            } catch (e: Throwable) {
                ErrorLogger.log(e)
            }
            // This check runs after the try, so a logged exception also skips closing.
            if (success) {
                ReportFragment.launchCloseKeyboardFinish(this)
            }
        }
    }
}
