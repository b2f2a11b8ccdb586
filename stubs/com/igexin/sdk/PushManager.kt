// Stand-in for the Getui push SDK, which Maven Central does not serve. initialize() starts the
// app's PushService, as the SDK does.
package com.igexin.sdk

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

class PushManager private constructor() {
    fun initialize(context: Context) {
        val services = context.packageManager
            .getPackageInfo(context.packageName, PackageManager.GET_SERVICES).services.orEmpty()
        services.map { Class.forName(it.name) }
            .filter { PushService::class.java.isAssignableFrom(it) }
            .forEach { context.startService(Intent(context, it)) }
    }

    companion object {
        private val instance = PushManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
