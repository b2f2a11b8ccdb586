package app.sign

import android.content.Context

class RegisterRef(val receiver: LoginViewModel) :
    suspend (Context) -> Any? {
    /**
     * Exposes register as a suspend function value that takes a context.
     */
    override suspend fun invoke(p1: Context): Any? = receiver.register(p1)
}
