/*
 * Phone-number input field with a calling-code button. It inflates its layout, labels the button
 * from callingCode, and exposes the number field, the error text and the button to SignInputLayout
 * through overridden getters that look the views up on each access.
 */
package xxx.imrock.wq.app.sign.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.sign.input.NoOpClickListener
import app.sign.input.SignInputLayout
import xxx.imrock.wq.app.sign.R

class MobileInfoInputWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SignInputLayout(context, attrs) {

    /**
     * Defaults to 86 and is shown on the button through sign_calling_code_format.
     */
    private var callingCode: Int = 86

    init {
        val root: View = View.inflate(context, R.layout.sign_widget_mob_info_input, this)
        root.findViewById<Button>(R.id.pick_calling_code_btn).run {
            text = context.getString(R.string.sign_calling_code_format, callingCode)
            setOnClickListener(NoOpClickListener)
        }
    }

    /**
     * Strips one leading '+', then falls back to 86 when the rest is empty or not an integer. For
     * example, "+44" gives 44, while "+" and "abc" both give 86.
     */
    fun setCallingCodeText(callingCode: String) {
        val code = if (callingCode.startsWith('+')) {
            callingCode.substring(1)
        } else {
            callingCode
        }
        val codeInt = if (code.isEmpty()) {
            86
        } else {
            code.toIntOrNull() ?: 86
        }
        this.callingCode = codeInt
        val actionBtn = findViewById<Button>(R.id.pick_calling_code_btn)
        actionBtn.text = context.getString(R.string.sign_calling_code_format, this.callingCode)
    }

    override val inputEditText: EditText
        get() = findViewById<EditText>(R.id.mobile_number_input_et)

    override val errorTextView: TextView
        get() = findViewById<TextView>(R.id.mn_error_prompt_tv)

    override val actionButton: Button?
        get() = findViewById<Button>(R.id.pick_calling_code_btn)

    override var errorPromptEmpty: String =
        context.getString(R.string.sign_prompt_error_empty_mob_num)
}
