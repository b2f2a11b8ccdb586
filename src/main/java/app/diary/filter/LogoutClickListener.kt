/*
 * A dialog button listener that, in a coroutine started from the settings fragment, asks the
 * server to log out and then moves the app to the sign module.
 */
package app.diary.filter

import android.content.DialogInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import xxx.imrock.wq.app.self.SettingFragment

class LogoutClickListener(private val fragment: SettingFragment): DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        fragment.launch {
            // The request runs on the IO dispatcher and its ApiResponse is never checked, so any
            // completed call leads to navigation, while a thrown exception skips it.
            withContext(Dispatchers.IO) {
                ApiServiceHolder.getService().logout()
            }
            // Navigation errors, including an unset navigation, are ignored
            try {
                selfModuleNavigation.navigateToSignModule()
            } catch (e: Throwable) {
            }
        }
    }
}
