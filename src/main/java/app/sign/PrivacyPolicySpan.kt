/*
 * Clickable span for sign-in text: a tap navigates to the web view destination and passes the page
 * address under webUrl.
 */
package app.sign

import android.text.style.ClickableSpan
import android.view.View
import androidx.core.os.bundleOf
import app.logging.ErrorLogger
import xxx.imrock.wq.app.sign.R
import xxx.imrock.wq.app.sign.UselessFragment

class PrivacyPolicySpan(private val fragment: UselessFragment) : ClickableSpan() {

    override fun onClick(textView: View) {
        // Taps open the fixed privacy policy page in the web view screen; navigation failures are
        // only logged.
        try {
            // The two nulls mean no NavOptions and no navigator extras.
            fragment.navController.navigate(
                R.id.signActionUseless2WebView,
                bundleOf(
                    "webUrl" to "https://www.app.example/xx01x01x0/yszq"
                ),
                null,
                null
            )
        } catch (e: Throwable) {
            // Throwable is caught, so errors as well as exceptions stop here.
            ErrorLogger.log(e)
        }
    }
}
