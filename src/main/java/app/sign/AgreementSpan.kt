/*
 * Clickable text span that opens a web view destination through the fragment's navigation
 * controller, passing a page address as the "webUrl" argument.
 */
package app.sign

import android.text.style.ClickableSpan
import android.view.View
import androidx.core.os.bundleOf
import app.logging.ErrorLogger
import xxx.imrock.wq.app.sign.R
import xxx.imrock.wq.app.sign.UselessFragment

class AgreementSpan(private val fragment: UselessFragment) : ClickableSpan() {

   override fun onClick(widget: View) {
       try {
           fragment.navController.navigate(
               R.id.signActionUseless2WebView,
               bundleOf("webUrl" to "https://www.sample-site.example/xx01x01x0/yhxy"),
               null,
               null
           )
       } catch (error: Throwable) {
           // Any navigation error is logged and swallowed, so a tap on the span cannot crash the
           // screen.
           ErrorLogger.log(error)
       }
   }

}
