package app.sign

import android.content.Context

class SmsCodeLoginRef(val receiver: LoginViewModel) :
    suspend (Context) -> Any? {
    /**
     * Exposes smsCodeLogin as a suspend function value that takes a context.
     */
    override suspend fun invoke(p1: Context): Any? = receiver.smsCodeLogin(p1)
}
