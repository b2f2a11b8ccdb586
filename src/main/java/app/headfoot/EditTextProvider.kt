package app.headfoot

import android.widget.EditText
import xxx.imrock.wq.com.base.CloseableInputView
import xxx.imrock.wq.com.base.R

class EditTextProvider(private val inputView: CloseableInputView) : () -> EditText {
    override fun invoke(): EditText {
        // Looked up on every call, and throws if the view is missing.
        return inputView.findViewById(R.id.ab_common_input_et)
    }

}
