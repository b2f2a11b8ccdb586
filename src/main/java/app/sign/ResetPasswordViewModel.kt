/*
 * Holds the state of a password-reset flow. The calling code and mobile number arrive as
 * saved-state arguments, while the SMS code and new password persist in the SavedStateHandle.
 * Callers first request a reset SMS, then submit the code with the password. Each step returns
 * false on missing input, a validation failure or any thrown error.
 */
package app.sign

import app.logging.ErrorLogger
import kotlinx.coroutines.Dispatchers
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.withContext
import okio.ByteString.Companion.encodeUtf8

class ResetPasswordViewModel(private val savedStateHandle: SavedStateHandle): ViewModel() {

   val callingCode = savedStateHandle.get<String?>("callingCode")
   val mobileNumber = savedStateHandle.get<String?>("mobileNumber")
   /**
    * These plain fields are not kept across process death, unlike smsCode and password below.
    */
   var smsCodeInput = ""
   var passwordInput = ""
   /**
    * Reads as an empty string when the key is absent, so the blank checks below also cover a
    * missing value.
    */
   var smsCode: String
       get() = savedStateHandle.get<String?>("smscode").orEmpty()
       set(value) = savedStateHandle.set("smscode", value)
   var password
       get() = savedStateHandle.get<String?>("password").orEmpty()
       set(value) = savedStateHandle.set("password", value)

    suspend fun sendSmsCodeForPwReset(): Boolean {
        if (callingCode.isNullOrBlank()) {
            return false
        }
        if (mobileNumber.isNullOrBlank()) {
            return false
        }
        // The server message is shown by the app's response processors; validate() decides the
        // result.
        return try {
            val responseWrapper = withContext(Dispatchers.IO) {
                // sms type 2 requests a code for resetting the password
                ApiClient.getApi().sendSms(callingCode, mobileNumber, 2)
            }
            responseWrapper.validate()
        } catch (error: Throwable) {
            ErrorLogger.log(error)
            false
        }
    }

    suspend fun submitToResetPassword(): Boolean {
        if (callingCode.isNullOrBlank()) {
            return false
        }
        if (mobileNumber.isNullOrBlank()) {
            return false
        }
        // Code and password must both be non-blank before any request; the password is sent as an
        // MD5 hex digest, never as entered.
        if (smsCode.isBlank()) {
            return false
        }
        if (password.isBlank()) {
            return false
        }
        return try {
            val responseWrapper = withContext(Dispatchers.IO) {
                ApiClient.getApi().recoverPasswd(
                   callingCode,
                   mobileNumber,
                   smsCode,
                   // the same digest as login and register send
                   password.encodeUtf8().md5().hex()
                )
            }
            responseWrapper.validate()
        } catch (error: Throwable) {
            ErrorLogger.log(error)
            false
        }
    }

}
