/*
 * Adapts LoginViewModel.passwordLogin into a suspend function value that takes a Context.
 */
package app.sign

import android.content.Context

class PasswordLoginRef(val receiver: LoginViewModel) :
    suspend (Context) -> Any? {
    override suspend fun invoke(context: Context): Any? = receiver.passwordLogin(context)
}
