// Stand-in for the Getui push SDK, which Maven Central does not serve. initialize() starts the
// app's PushService, as the SDK does; deliverClientId and deliverMessage hand a client id or a
// payload to the GTIntentService the manifest declares, on the SDK's own thread, as a push would.
package com.igexin.sdk

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.igexin.sdk.message.GTTransmitMessage
import kotlin.concurrent.thread

class PushManager private constructor() {
    private fun declared(context: Context, type: Class<*>) = context.packageManager
        .getPackageInfo(context.packageName, PackageManager.GET_SERVICES).services.orEmpty()
        .map { Class.forName(it.name) }
        .filter { type.isAssignableFrom(it) }

    fun initialize(context: Context) {
        declared(context, PushService::class.java).forEach { context.startService(Intent(context, it)) }
    }

    private fun deliver(context: Context, block: (GTIntentService) -> Unit) = thread {
        declared(context, GTIntentService::class.java).forEach {
            block(it.getDeclaredConstructor().newInstance() as GTIntentService)
        }
    }

    fun deliverClientId(context: Context, clientId: String) =
        deliver(context) { it.onReceiveClientId(context.applicationContext, clientId) }

    fun deliverMessage(context: Context, payload: ByteArray) =
        deliver(context) { it.onReceiveMessageData(context.applicationContext, GTTransmitMessage(payload)) }

    companion object {
        private val instance = PushManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
