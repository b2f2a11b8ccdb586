/*
 * Runs a countdown on the widget's get-SMS-code button. Each tick shows the seconds left. On
 * finish, the get-code label comes back and the button is enabled again.
 */
package app.sign.input

import android.os.CountDownTimer
import android.widget.Button
import xxx.imrock.wq.app.sign.R

class SmsCountdownTimer(
    private val owner: SmsCountdownFactory,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
        // Integer division gives whole seconds, e.g. 42,700 ms left shows 42.
        owner.widget.findViewById<Button>(R.id.get_sms_code_btn).text = owner.context.getString(
            R.string.sign_countdown_timer_format,
            millisUntilFinished / 1000
        )
    }

    override fun onFinish() {
        owner.widget.findViewById<Button>(R.id.get_sms_code_btn).apply {
            text = owner.context.getString(R.string.sign_get_sms_code_btn_txt)
            isEnabled = true
        }
    }
}
