/*
 * Password input field for SignInputLayout with its own checks. validateLength tests the length
 * against lengthRange and either shows an animated error or clears it. validateConfirm runs that
 * check before comparing the confirmation field. The setters replace the password text, the hint
 * or the empty-input message.
 */
package xxx.imrock.wq.app.sign.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.StringRes
import app.sign.input.SignInputLayout
import xxx.imrock.wq.app.sign.R

class PasswordInputWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SignInputLayout(context, attrs) {

    /**
     * The range is inclusive: lengths 6 and 20 pass, while 5 and 21 fail.
     */
    private val lengthRange = 6..20

    init {
        inflate(context, R.layout.sign_widget_password_input, this)
    }

    override val inputEditText: EditText
        get() = findViewById<EditText>(R.id.real_password_input_et)

    override val errorTextView: TextView
        get() = findViewById<TextView>(R.id.password_err_prompt_tv)

    override var errorPromptEmpty: String =
        context.getString(R.string.sign_prompt_error_empty_reg_psw)

    fun validateLength(): Boolean {
        // Counts UTF-16 chars of the text, not bytes.
        val len = inputEditText.text.length
        return if (len !in lengthRange) {
            errorTextView.run {
                text = context.getString(R.string.sign_prompt_error_invalid_pw)
                // Clearing first lets the animation restart when the check fails repeatedly.
                clearAnimation()
                startAnimation(errorPromptAnimation)
            }
            false
        } else {
            clearError()
            true
        }
    }

    /**
     * The length rule, then the confirmation: the second field must repeat the password.
     */
    fun validateConfirm(): Boolean {
        if (!validateLength()) {
            return false
        }
        // On a match, no error is cleared here because validateLength already called clearError.
        if (findViewById<EditText>(R.id.confirm_password_input_et).text.toString() != inputEditText.text.toString()) {
            errorTextView.run {
                text = context.getString(R.string.sign_prompt_error_confirm_pw)
                clearAnimation()
                startAnimation(errorPromptAnimation)
            }
            return false
        }
        return true
    }

    fun setPasswordText(password: String) {
        findViewById<EditText>(R.id.real_password_input_et).setText(password)
        // Empties the error prompt so a stale message does not stay beside the new text.
        findViewById<TextView>(R.id.password_err_prompt_tv).text = ""
    }

    fun setEditorHint(@StringRes hintResId: Int) {
        findViewById<EditText>(R.id.real_password_input_et).hint = context.getString(hintResId)
    }

    fun setEmptyError(@StringRes newResId: Int) {
        // Only the stored message changes; an error already on screen keeps its old text.
        errorPromptEmpty = context.getString(newResId)
    }
}
