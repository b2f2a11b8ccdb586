/*
 * Opens the system notification settings screen for this app, choosing the intent action and
 * extras by API level. Any failure is logged instead of being thrown.
 */
package app.journal.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.view.View
import app.logging.ErrorLogger
import xxx.imrock.wq.app.journal.MainFragment

/**
 * 打开通知提醒设置
 */
class OpenNotificationSettingsAction(
    private val fragment: MainFragment,
) {
    fun onClick(view: View) {
        try {
            val context: Context = fragment.requireContext()
            val packageName: String = context.packageName
            val uid = fragment.requireContext().applicationInfo.uid
            val intent = Intent()
            // From Android O, the platform action and package-name extra constants are used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, uid)
            } else {
                // Older releases get the action as a literal string plus app_package and app_uid
                // extras.
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", packageName)
                intent.putExtra("app_uid", uid)
            }
            fragment.startActivity(intent)
        } catch (t: Throwable) {
            ErrorLogger.log(t)
        }
    }
}
