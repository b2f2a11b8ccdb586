/*
 * SMS code input field with a send button. startCountDown disables the button and starts a
 * CountDownTimer. resetSmsState clears the field and the error, re-enables and relabels the
 * button, and cancels the timer. onDetachedFromWindow also cancels the timer. The timer is created
 * lazily by SmsCountdownFactory on first use.
 */
package xxx.imrock.wq.app.sign.widget

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.sign.input.SignInputLayout
import app.sign.input.SmsCountdownFactory
import xxx.imrock.wq.app.sign.R

class SmsTxtCodeInputWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SignInputLayout(context, attrs) {

    override val inputEditText: EditText
        get() = findViewById<EditText>(R.id.sms_code_input_et)

    override val errorTextView: TextView
        get() = findViewById<TextView>(R.id.sc_error_prompt_tv)

    override val actionButton: Button?
        get() = findViewById<Button>(R.id.get_sms_code_btn)

    /**
     * Initializers and init blocks run in declaration order, so this holder exists before the init
     * block inflates the layout. The factory gets this widget and the context.
     */
    private val countDownTimerHolder = lazy(SmsCountdownFactory(this, context))

    init {
        inflate(context, R.layout.sign_widget_sms_code_input, this)
    }

    fun setSmsCode(smsCode: String) {
        findViewById<EditText>(R.id.sms_code_input_et).setText(smsCode)
        findViewById<TextView>(R.id.sc_error_prompt_tv).text = ""
    }

    fun resetSmsState() {
        findViewById<EditText>(R.id.sms_code_input_et).setText("")
        findViewById<Button>(R.id.get_sms_code_btn).run {
            isEnabled = true
            text = context.getString(R.string.sign_get_sms_code_btn_txt)
        }
        countDownTimer.cancel()
        findViewById<TextView>(R.id.sc_error_prompt_tv).text = ""
    }

    fun startCountDown() {
        findViewById<Button>(R.id.get_sms_code_btn).run {
            isEnabled = false
        }
        // Within this class, only resetSmsState re-enables the button.
        countDownTimer.start()
    }

    private val countDownTimer: CountDownTimer by countDownTimerHolder

    override var errorPromptEmpty: String =
        context.getString(R.string.sign_prompt_error_empty_sms_cod)

    override fun onDetachedFromWindow() {
        // Reading countDownTimer here creates the timer if it was never used, then cancels it, so
        // no tick runs after the view is detached.
        countDownTimer.cancel()
        super.onDetachedFromWindow()
    }
}
