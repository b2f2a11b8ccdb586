/*
 * Adapts LoginViewModel.register into a suspend function value that takes a Context.
 */
package app.sign

import android.content.Context

class RegisterRef(val receiver: LoginViewModel) :
    suspend (Context) -> Any? {
    override suspend fun invoke(context: Context): Any? = receiver.register(context)
}
