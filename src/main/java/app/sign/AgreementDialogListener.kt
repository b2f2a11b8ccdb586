/*
 * Styles the agreement dialog once it is shown. The message becomes 14dp text holding the privacy
 * policy span built from the fragment, and its links are made clickable. The negative button text
 * turns grey and the positive button text turns bold. The views are looked up in onShow, when the
 * shown dialog has them.
 */
package app.sign

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.logging.ErrorLogger
import xxx.imrock.wq.app.sign.UselessFragment

class AgreementDialogListener(
    private val fragment: UselessFragment,
    private val dialog: AlertDialog
) : DialogInterface.OnShowListener {

    override fun onShow(dialogInterface: DialogInterface) {
        try {
            val messageTextView = dialog.findViewById<TextView>(android.R.id.message)
            if (messageTextView != null) {
                messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                messageTextView.text = UselessFragment.buildPrivacyPolicySpan(fragment)
                // LinkMovementMethod lets the clickable spans react to taps, and the transparent
                // highlight hides the tap highlight.
                messageTextView.movementMethod = LinkMovementMethod.getInstance()
                messageTextView.highlightColor = Color.TRANSPARENT
            }
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#858585"))
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).typeface = Typeface.DEFAULT_BOLD
        } catch (e: Throwable) {
            ErrorLogger.log(e)
        }
    }
}
