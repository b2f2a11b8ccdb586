// Stand-in for the HeyTap push SDK, which Maven Central does not serve. This device has no HeyTap
// push service, so isSupportPush() answers false unless a test says otherwise.
package com.heytap.msp.push

import android.content.Context

object HeytapPushManager {
    var supportPush = false
    var registerId: String? = null
    var notificationPermissionRequested = false

    /**
     * Ignores both arguments; HeyTap's init sets up its push client.
     */
    @JvmStatic
    fun init(context: Context, debug: Boolean) = Unit

    @JvmStatic
    fun isSupportPush() = supportPush

    @JvmStatic
    fun getRegisterID() = registerId

    @JvmStatic
    fun requestNotificationPermission() {
        notificationPermissionRequested = true
    }
}
