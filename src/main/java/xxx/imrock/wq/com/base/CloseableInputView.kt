/*
 * A RelativeLayout input bar that inflates its own layout, then shows and hides itself with an
 * optional soft keyboard and exposes the typed text. A text watcher is registered only while the
 * bar is attached to a window. It enables the confirm button whenever the field holds non-blank
 * text. show optionally sets text, makes the bar visible, then may open the keyboard. hide may
 * close the keyboard, sets the bar GONE, and by default empties the field.
 */
package xxx.imrock.wq.com.base

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.core.content.res.ResourcesCompat
import app.base.ext.hideKeyboard
import app.base.ext.showKeyboard
import app.headfoot.CloseInputClickListener
import app.headfoot.EditTextProvider
import unnamed.InputBarButtonProvider
import xxx.imrock.wq.com.R

class CloseableInputView(context: Context, set: AttributeSet?) : RelativeLayout(context, set) {
    /**
     * Lazy, so the provider runs on first access, after init has already inflated the layout.
     */
    val realEditText: EditText by lazy(EditTextProvider(this))
    @Suppress("UNCHECKED_CAST")
    val confirmButton: Button by lazy(InputBarButtonProvider(1, this) as () -> Button)
    @Suppress("UNCHECKED_CAST")
    val closingButton: Button by lazy(InputBarButtonProvider(0, this) as () -> Button)
    /**
     * Default for hide's clearing argument, applied after the bar is set GONE.
     */
    var clearInputAfterHide = true

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Inflates into this view, so every findViewById call on this bar finds the field and
        // buttons.
        View.inflate(getContext(), R.layout.base_input_bar_layout, this)

        // Lets the bar consume taps on its own background.
        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true

        setBackgroundColor(ResourcesCompat.getColor(resources, R.color.brand_white, getContext().theme))

        findViewById<Button>(R.id.ab_closing_input_btn)
                .setOnClickListener(CloseInputClickListener(this))
    }

    /**
     * Read fresh on each access, giving an empty string when nothing is typed.
     */
    val input: String
        get() = findViewById<EditText>(R.id.ab_common_input_et).text.toString()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Paired with the removal in onDetachedFromWindow, using the same lazy watcher instance.
        findViewById<EditText>(R.id.ab_common_input_et).addTextChangedListener(innerTextWatcher)
    }

    override fun onDetachedFromWindow() {
        findViewById<EditText>(R.id.ab_common_input_et).removeTextChangedListener(innerTextWatcher)

        super.onDetachedFromWindow()
    }

    @JvmOverloads
    fun show(text: String? = null, softInput: Boolean = true) {
        // A null leaves the current text as it is, while an empty string clears the field.
        if (text != null)
            this.findViewById<EditText>(R.id.ab_common_input_et)
                    .setText(text)

        this.visibility = View.VISIBLE

        if (softInput)
            this.findViewById<EditText>(R.id.ab_common_input_et)
                    .showKeyboard()
    }

    @JvmOverloads
    fun hide(
            softInput: Boolean = true,
            clearInputBeforeHiding: Boolean = this.clearInputAfterHide
    ) {
        if (softInput)
            this.findViewById<EditText>(R.id.ab_common_input_et)
                    .hideKeyboard()

        this.visibility = View.GONE

        // Clearing fires the watcher if the bar is attached, so the confirm button ends disabled.
        if (clearInputBeforeHiding)
            this.findViewById<EditText>(R.id.ab_common_input_et)
                    .setText("")
    }

    /**
     * Lazy, so adding and removing always use one shared instance.
     */
    private val innerTextWatcher by lazy { InputTextWatcher() }

    inner class Helper

    // Enables the confirm button only while the input is not blank.
    inner class InputTextWatcher : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            // For example, "  " is blank and disables the button, while "a" enables it.
            findViewById<Button>(R.id.ab_confirm_submit_btn).isEnabled = !(s == null || s.isBlank())
        }
    }
}
