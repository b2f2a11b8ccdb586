/*
 * Holds the login and registration form state and runs the password login, SMS-code login,
 * registration and SMS-send requests. The public properties are stored in the SavedStateHandle, so
 * they survive process recreation, while the *Input fields are plain in-memory values. Each
 * request runs on Dispatchers.IO and then calls validate(). Login and registration responses go
 * through saveLoginInfo, and each call returns isSuccess(). Any Throwable is logged and turned
 * into false.
 */
package app.sign

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.network.NetworkManager
import app.network.response.ApiResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.logging.ErrorLogger
import okio.ByteString.Companion.encodeUtf8

class LoginViewModel(private val savedState: SavedStateHandle) : ViewModel() {

    /**
     * Saved-state keys don't always match the property names ("smscode", "lPassword",
     * "rPassword"), so code that reads savedState directly must use these keys. Unset values read
     * as "86" for the calling code and "" otherwise.
     */
    var callingCode : String get() = savedState.get<String>("callingCode") ?: "86"
        set(value) = savedState.set("callingCode", value)
    var mobileNumber: String get() = savedState.get<String>("mobileNumber") ?: ""
        set(value) = savedState.set("mobileNumber", value)
    var smsCode : String get() = savedState.get<String>("smscode") ?: ""
        set(value) = savedState.set("smscode", value)
    var loginPassword : String get() = savedState.get<String>("lPassword") ?: ""
        set(value) = savedState.set("lPassword", value)
    var registerPassword : String get() = savedState.get<String>("rPassword") ?: ""
        set(value) = savedState.set("rPassword", value)
    var nickname : String get() = savedState.get<String>("nickname") ?: ""
        set(value) = savedState.set("nickname", value)

    /**
     * These fields are not backed by savedState, so they reset to these defaults whenever the
     * ViewModel is recreated.
     */
    var callingCodeInput : String = "86"
    var mobileNumberInput : String = ""
    var smsCodeInput : String = ""
    var passwordInput : String = ""
    var confirmPasswordInput : String = ""
    var nicknameInput : String = ""

    /**
     * Written only by sendMeSmsCode; observers read it through loginStatus.
     */
    val mutableLoginStatus = MutableLiveData<Boolean>()
    val loginStatus : LiveData<Boolean> = mutableLoginStatus

    /**
     * If validate() throws, saveLoginInfo is skipped and false is returned; on success the
     * identity is stored before the result is returned.
     */
    suspend fun passwordLogin(context: Context) : Boolean {
        try {
            val response = withContext(Dispatchers.IO) {
                // The password is read straight from the "lPassword" key, the same value as
                // loginPassword, and sent as the hex MD5 of its UTF-8 bytes; an unset password is
                // hashed as "".
                ApiClient.getApi().loginByPasswd(
                    callingCode,
                    mobileNumber,
                    // hex digest of the UTF-8 password
                    (savedState.get<String>("lPassword") ?: "").encodeUtf8().md5().hex()
                )
            }

            response.validate()
            saveLoginInfo(response, context)
            return response.isSuccess()
        }
        catch (error: Throwable) {
            ErrorLogger.log(error)
        }
        return false
    }

    suspend fun register(context: Context) : Boolean {
        try {
            val response = withContext(Dispatchers.IO) {
                // The password is hashed the same way as in passwordLogin, but from "rPassword"; a
                // missing nickname is sent as "".
                ApiClient.getApi()
                    .register(
                        callingCode,
                        mobileNumber,
                        smsCode,
                        (savedState.get<String>("rPassword") ?: "").encodeUtf8().md5().hex(),
                        savedState.get<String>("nickname") ?: ""
                    )
            }

            response.validate()
            saveLoginInfo(response, context)
            return response.isSuccess()
        }
        catch (error: Throwable) {
            ErrorLogger.log(error)
        }
        return false
    }

    suspend fun sendMeSmsCode() : Boolean{
        try {
            val response = withContext(Dispatchers.IO) {
                ApiClient.getApi().sendSms(
                    callingCode,
                    mobileNumber,
                    1
                )
            }

            response.validate()
            if (response.isSuccess()) {
                // LiveData.value may only be set on the main thread, hence the switch. A data
                // object with login_status 2 posts true; any other value, or a missing field or
                // data, posts false.
                withContext(Dispatchers.Main) {
                    mutableLoginStatus.value = response.data
                        ?.asJsonObject
                        ?.get("login_status")
                        ?.asInt == 2
                }
            }

            return response.isSuccess()
        }
        catch (error: Throwable) {
            ErrorLogger.log(error)
        }
        return false
    }

    suspend fun smsCodeLogin(context: Context) : Boolean{
        try {
            val response = withContext(Dispatchers.IO) {
                ApiClient.getApi().run {
                    loginBySms(
                        callingCode,
                        mobileNumber,
                        smsCode
                    )
                }
            }

            response.validate()
            saveLoginInfo(response, context)
            return response.isSuccess()
        }
        catch (error: Throwable) {
            ErrorLogger.log(error)
        }
        return false
    }


    companion object {

        /**
         * Does nothing unless the response succeeded. Each missing user field is stored as "".
         * NetworkManager gets the session first, then the preferences are written with apply(),
         * which commits asynchronously.
         */
        private fun saveLoginInfo(apiResponse: ApiResponse, context: Context) {
            if (apiResponse.isSuccess()) {

                // nothing is stored when the response carries no login user
                val user = apiResponse.data?.asJsonObject?.get("login_user")?.asJsonObject ?: return
                val ssid = user.get("ssid")?.asString.orEmpty()
                val usid = user.get("user_id")?.asString.orEmpty()
                val acid = user.get("account_code")?.asString.orEmpty()
                val name = user.get("nick_name")?.asString.orEmpty()

                NetworkManager.setIdentity(ssid, usid)

                context.getSharedPreferences("dangerous", Context.MODE_PRIVATE)?.let {
                    with(it.edit()) {
                        putString("ssid", ssid)
                        putString("usid", usid)
                        putString("acid", acid)
                        putString("name", name)
                        apply()
                    }
                }

            }
        }

    }
}
