// Stand-in for the Getui push SDK's intent service, which the app extends to receive what the SDK
// delivers (see PushManager.deliverClientId / deliverMessage).
package com.igexin.sdk

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.igexin.sdk.message.GTTransmitMessage

abstract class GTIntentService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    abstract fun onReceiveClientId(context: Context, clientid: String)

    abstract fun onReceiveMessageData(context: Context, msg: GTTransmitMessage)
}
