/*
 * Login password field for SignInputLayout: it inflates its layout and supplies the password
 * field, its error text, the reset-password button as actionButton, and the empty-input message,
 * looking the views up on each access.
 */
package xxx.imrock.wq.app.sign.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.sign.input.SignInputLayout
import xxx.imrock.wq.app.sign.R

class PwForLoginInputWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SignInputLayout(context, attrs) {

    init {
        inflate(context, R.layout.sign_widget_pw_login_input, this)
    }

    override val inputEditText: EditText
        get() = findViewById<EditText>(R.id.login_real_pw_input_et)

    override val errorTextView: TextView
        get() = findViewById<TextView>(R.id.login_pw_err_prompt_tv)

    override val actionButton: Button?
        get() = findViewById<Button>(R.id.login_reset_the_pw_btn)

    override var errorPromptEmpty: String =
        context.getString(R.string.sign_prompt_error_empty_log_psw)
}
