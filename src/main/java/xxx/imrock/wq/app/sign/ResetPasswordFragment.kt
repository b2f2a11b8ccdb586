/*
 * Shows a dialog for resetting a password with an SMS code, for the calling code and mobile number
 * already held in the view model. The dialog shows that number, lets the user request a code, and
 * submits the code and a new password through SubmitClickBlock in a coroutine. When the view is
 * created, the input widgets are filled from the view model's smsCode and password. Text watchers
 * then copy each edit back, so the view model always holds the current input.
 */
package xxx.imrock.wq.app.sign

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.viewModels
import app.base.ext.tfClick
import app.base.ui.BaseDialog
import app.sign.ResetPasswordViewModel
import app.sign.SubmitClickBlock
import kotlinx.coroutines.launch
import app.logging.ErrorLogger
import xxx.imrock.wq.app.sign.widget.PasswordInputWidget
import xxx.imrock.wq.app.sign.widget.SmsTxtCodeInputWidget

class ResetPasswordFragment : BaseDialog() {

    /**
     * Scoped to this fragment with viewModels, so the held values outlive view recreation and can
     * refill the widgets below.
     */
    internal val viewModel by viewModels<ResetPasswordViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both checks always run so that each missing value gets its own log entry, and only then
        // is the dialog popped from the back stack.
        var valid = true
        if(viewModel.callingCode.isNullOrBlank()) {
            ErrorLogger.log("valid calling code is required!")
            valid = false
        }
        if(viewModel.mobileNumber.isNullOrBlank()) {
            ErrorLogger.log("valid mobile number is required!")
            valid = false
        }
        if(!valid) {
            navController.popBackStack()
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.sign_fragment_pw_reset, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 关闭按钮
        val closeBtn = requireView().findViewById<Button>(R.id.spr_cancel_slide_btn)
        // Closing only pops the back stack; the typed code and password stay in the view model.
        closeBtn.tfClick(this) {
            navController.popBackStack()
        }

        // 提交重置
        val submitBtn = requireView().findViewById<Button>(R.id.spr_submit_new_p_btn)
        submitBtn.tfClick(this) {
            // Checks run in order: SMS code not empty, password not empty, then password format.
            // The reset is sent only when all three pass, and the first failure skips the rest;
            // a reset that succeeds closes the dialog.
            if(requireView().findViewById<SmsTxtCodeInputWidget>(R.id.spr_sms_code_widget).validate()) {
                if(requireView().findViewById<PasswordInputWidget>(R.id.spr_password_widget).validate()) {
                    if(requireView().findViewById<PasswordInputWidget>(R.id.spr_password_widget).validateLength()) {
                        launch {
                            SubmitClickBlock(this@ResetPasswordFragment)()
                        }
                    }
                }
            }
        }

        // 号码显示
        val phoneNumberTV = requireView().findViewById<TextView>(R.id.spr_phone_number_tv)
        // The format string receives the calling code first and the mobile number second.
        phoneNumberTV.text = getString(R.string.sign_phone_number_format, viewModel.callingCode, viewModel.mobileNumber)

        // 输入框设置
        val smsCodeWidget = requireView().findViewById<SmsTxtCodeInputWidget>(R.id.spr_sms_code_widget)
        // The saved code is set before the watcher is attached, so filling the field does not
        // write back into the view model.
        smsCodeWidget.setSmsCode(viewModel.smsCode)
        // actionButton may be null, in which case this widget offers no way to request a code.
        smsCodeWidget.actionButton?.tfClick(this) {
            launch {
                // The countdown starts only when the send returns true; on false the button stays
                // ready for another try.
                if(viewModel.sendSmsCodeForPwReset()) {
                    smsCodeWidget.startCountDown()
                }
            }
        }
        smsCodeWidget.inputEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // A null editable is stored as an empty string.
                viewModel.smsCode = editable?.toString() ?: ""
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        val passwordWidget = requireView().findViewById<PasswordInputWidget>(R.id.spr_password_widget)
        // Filled before its watcher is attached, like the SMS code above.
        passwordWidget.setPasswordText(viewModel.password)
        passwordWidget.setEditorHint(R.string.sign_password_reset_hint)
        passwordWidget.setEmptyError(R.string.sign_prompt_error_empty_new_psw)
        passwordWidget.inputEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Copied on every edit, so submit sees the latest password.
                viewModel.password = editable?.toString() ?: ""
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

}
