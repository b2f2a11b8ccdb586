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
import lib.log.ErrorLogger

class LoginViewModel(private val savedState: SavedStateHandle) : ViewModel() {

    /**
     * These read the saved state, not the Input fields. With no saved value the calling code
     * defaults to "86" and the others to empty.
     */
    val callingCode : String get() = savedState.get<String>("callingCode") ?: "86"
    val mobileNumber: String get() = savedState.get<String>("mobileNumber") ?: ""
    val smsCode : String get() = savedState.get<String>("smscode") ?: ""

    var callingCodeInput : String = "86"
    var mobileNumberInput : String = ""
    var smsCodeInput : String = ""
    var passwordInput : String = ""
    var confirmPasswordInput : String = ""
    var nicknameInput : String = ""

    val mutableLoginStatus = MutableLiveData<Boolean>()
    val loginStatus : LiveData<Boolean> = mutableLoginStatus

    suspend fun passwordLogin(context: Context) : Boolean {
        try {
            // The request runs on the IO dispatcher so the calling thread is not blocked.
            val response = withContext(Dispatchers.IO) {
                UApi.getApi().loginByPassword(
                    callingCode,
                    mobileNumber,
                    // hex digest of the UTF-8 password
                    o.i_2.e_3.b(savedState.get<String>("lPassword") ?: "").i().d()
                )
            }

            // validate runs before saveLoginInfo, so a response that throws here is only logged,
            // stores nothing and makes the call return false.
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
                // The password is digested the same way as in passwordLogin, but read from
                // "rPassword" instead of "lPassword".
                UApi.getApi()
                    .register(
                        callingCode,
                        mobileNumber,
                        smsCode,
                        o.i_2.e_3.b(savedState.get<String>("rPassword") ?: "").i().d(),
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
                UApi.getApi().sendSms(
                    callingCode,
                    mobileNumber,
                    1
                )
            }

            response.validate()
            // loginStatus is left unchanged when the request does not succeed.
            if (response.isSuccess()) {
                withContext(Dispatchers.Main) {
                    // Set on Main because LiveData.value may only be assigned on the main thread.
                    // A missing login_status gives null, which never equals 2, so the status
                    // becomes false.
                    mutableLoginStatus.value = response.getData()
                        ?.b()
                        ?.e("login_status")
                        ?.a() == 2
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
                UApi.getApi().run {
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

        private fun saveLoginInfo(apiResponse: ApiResponse, context: Context) {
            // Only a successful response updates the network identity or the preferences.
            if (apiResponse.isSuccess()) {

                // nothing is stored when the response carries no login user
                val user = apiResponse.getData()?.b()?.e("login_user")?.b() ?: return
                // Absent fields are stored as empty strings rather than skipped.
                val ssid = user.e("ssid")?.d().orEmpty()
                val usid = user.e("user_id")?.d().orEmpty()
                val acid = user.e("account_code")?.d().orEmpty()
                val name = user.e("nick_name")?.d().orEmpty()

                // The identity is set first. apply() writes the preferences asynchronously, so
                // they may lag behind it.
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
