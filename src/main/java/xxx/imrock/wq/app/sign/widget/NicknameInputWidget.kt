/*
 * Nickname input field for SignInputLayout: it inflates its layout, limits the nickname with
 * ByteLengthInputFilter(16), and supplies its field, its error text and the empty-input message.
 */
package xxx.imrock.wq.app.sign.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.base.ui.ByteLengthInputFilter
import app.sign.input.SignInputLayout
import xxx.imrock.wq.app.sign.R

class NicknameInputWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SignInputLayout(context, attrs) {

    init {
        val root = View.inflate(context, R.layout.sign_widget_nickname_input, this)
        root.findViewById<EditText>(R.id.real_nickname_input_et).run {
            // Assigning filters replaces any filters set in the layout XML.
            filters = arrayOf(ByteLengthInputFilter(16))
        }
    }

    override val inputEditText: EditText
        get() = findViewById<EditText>(R.id.real_nickname_input_et)

    override val errorTextView: TextView
        get() = findViewById<TextView>(R.id.nickname_err_prompt_tv)

    override var errorPromptEmpty: String =
        context.getString(R.string.sign_prompt_error_empty_reg_nin)
}
