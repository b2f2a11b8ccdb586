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
import app.base.ui.BaseDialog
import app.sign.ResetPasswordViewModel
import kotlinx.coroutines.launch
import lib.log.ErrorLogger
import xxx.imrock.wq.app.sign.widget.PasswordInputWidget
import xxx.imrock.wq.app.sign.widget.SmsTxtCodeInputWidget

/**
 * Dialog for resetting a password by SMS code. It expects the view model to already hold a calling
 * code and a mobile number.
 */
class ResetPasswordFragment : BaseDialog() {

    private val viewModel by viewModels<ResetPasswordViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both checks run before acting on the result, so a missing calling code and a missing
        // mobile number are each logged.
        var valid = true
        if(viewModel.callingCode.isNullOrBlank()) {
            ErrorLogger.error("valid calling code is required!")
            valid = false
        }
        if(viewModel.mobileNumber.isNullOrBlank()) {
            ErrorLogger.error("valid mobile number is required!")
            valid = false
        }
        if(!valid) {
            navController.j()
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
        closeBtn.tfClick {
            navController.j()
        }

        // 提交重置
        val submitBtn = requireView().findViewById<Button>(R.id.spr_submit_new_p_btn)
        submitBtn.tfClick {
            // Checks run in order: SMS code not empty, password not empty, then password format.
            // The reset is sent only when all three pass, and the first failure skips the rest.
            if(requireView().findViewById<SmsTxtCodeInputWidget>(R.id.spr_sms_code_widget).checkEmptyInput()) {
                if(requireView().findViewById<PasswordInputWidget>(R.id.spr_password_widget).checkEmptyInput()) {
                    if(requireView().findViewById<PasswordInputWidget>(R.id.spr_password_widget).checkPasswordFormat()) {
                        launch {
                            viewModel.resetPassword()
                        }
                    }
                }
            }
        }

        // 号码显示
        val phoneNumberTV = requireView().findViewById<TextView>(R.id.spr_phone_number_tv)
        phoneNumberTV.text = getString(R.string.sign_phone_number_format, viewModel.callingCode, viewModel.mobileNumber)

        // 输入框设置
        val smsCodeWidget = requireView().findViewById<SmsTxtCodeInputWidget>(R.id.spr_sms_code_widget)
        // Fields are filled from the view model before the watchers are attached, so restoring the
        // text does not echo back through afterTextChanged.
        smsCodeWidget.setSmsCode(viewModel.getSmsCode())
        smsCodeWidget.actionButton?.tfClick {
            launch {
                // The countdown starts only when the send call returns true.
                if(viewModel.sendSmsCodeForPwReset()) {
                    smsCodeWidget.startCountDown()
                }
            }
        }
        smsCodeWidget.inputEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Each edit is copied into the view model. A null Editable is stored as an empty
                // string.
                viewModel.setSmsCode(editable?.toString() ?: "")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        val passwordWidget = requireView().findViewById<PasswordInputWidget>(R.id.spr_password_widget)
        passwordWidget.setPasswordText(viewModel.getPassword())
        passwordWidget.setEditorHint(R.string.sign_password_reset_hint)
        passwordWidget.setEmptyError(R.string.sign_prompt_error_empty_new_psw)
        passwordWidget.inputEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                viewModel.setPassword(editable?.toString() ?: "")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

}
