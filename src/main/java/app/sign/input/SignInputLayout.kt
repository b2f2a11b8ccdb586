/*
 * Base layout for a sign-in input field, where subclasses supply the edit text, the error text and
 * an optional action button. validate() shows the empty-field prompt with a bounce animation when
 * the input is empty. A text watcher clears the prompt once non-blank text is typed. The watcher
 * is added on attach to a window and removed on detach, so it is registered only while attached.
 */
package app.sign.input

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import app.logging.ErrorLogger
import xxx.imrock.wq.app.sign.R

abstract class SignInputLayout(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    defStyleRes: Int
) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0)

    abstract val inputEditText: EditText

    abstract val errorTextView: TextView

    abstract var errorPromptEmpty: String

    open val actionButton: Button? get() = null

    /**
     * Loaded from the sign error bounce animation resource on first access, then reused.
     */
    val errorPromptAnimation: Animation by lazy {
        AnimationUtils.loadAnimation(context, R.anim.sign_error_prompt_tx_bounce)
    }

    private val textWatcher = object : TextWatcher {

        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
            // nop
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
            // nop
        }

        override fun afterTextChanged(s: Editable?) {
            // Blank input keeps the error, so typing only spaces leaves the prompt showing.
            if (!s.isNullOrBlank()) {
                clearError()
            }
        }
    }

    init {
        // Turning off clipping lets children, such as the bouncing error text, draw beyond this
        // layout's bounds.
        clipChildren = false
        clipToPadding = false
        clipToOutline = false
    }

    fun validate(): Boolean {
        // A null text counts as empty, but whitespace-only text is not empty here and passes.
        val errorEmpty = inputEditText.text?.isEmpty() ?: true
        if (errorEmpty) {
            errorTextView.apply {
                text = errorPromptEmpty
                // Clearing first restarts the bounce each time validate fails again.
                clearAnimation()
                startAnimation(errorPromptAnimation)
            }
        } else {  // clear animation and error prompt text
            clearError()
        }
        return !errorEmpty
    }

    fun clearError() {
        errorTextView.apply {
            clearAnimation()
            text = ""
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        inputEditText.addTextChangedListener(textWatcher)
    }

    override fun onDetachedFromWindow() {
        try {
            inputEditText.removeTextChangedListener(textWatcher)
        } catch (e: Throwable) {
            ErrorLogger.log(e)
        }
        super.onDetachedFromWindow()
    }
}
