/*
 * Push callbacks: a client id is synced to the server through a lazily built Retrofit API; a
 * message payload becomes a Transmission, then a deep-link notification for MainActivity and, for
 * known types, an in-app broadcast.
 */
package xxx.imrock.wq.app

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.logging.ErrorLogger
import app.message.LargeIconCoroutine
import app.message.SyncClientIdApi
import app.network.NetworkManager
import com.google.gson.Gson
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTTransmitMessage
import kotlinx.coroutines.runBlocking
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Receives what the push SDK delivers, on the SDK's thread: the client id, synced to the server, and
 * each message, shown as a notification that opens its page, and broadcast by its type to the
 * journal home.
 */
class PushIntentService : GTIntentService() {
    private val syncClientIdApi by lazy {
        Retrofit.Builder()
            .baseUrl(NetworkManager.baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(NetworkManager.client)
            .build()
            .create(SyncClientIdApi::class.java)
    }

    /**
     * runBlocking holds the SDK's thread until the sync ends; the Unit type argument makes the
     * override return Unit.
     */
    override fun onReceiveClientId(context: Context, clientid: String) = runBlocking<Unit> {
        try {
            // A refused sync returns false and is dropped; only thrown errors get logged.
            syncClientIdApi.syncGetuiCid(clientid).validate()
        } catch (e: Throwable) {
            ErrorLogger.log(e)
        }
    }

    override fun onReceiveMessageData(context: Context, msg: GTTransmitMessage) {
        // String(bytes) decodes as UTF-8; a payload that fails to parse is logged, and a JSON null
        // yields null, and both end here without a notification.
        val transmission = try {
            Gson().fromJson(String(msg.payload), Transmission::class.java)
        } catch (e: Exception) {
            ErrorLogger.log(e)
            null
        } ?: return
        // The path and parameters are joined directly after the prefix with no separator added;
        // setClass makes the intent explicit for MainActivity.
        val page = Intent(Intent.ACTION_VIEW, Uri.parse("weiq://app.${transmission.pagePath}${transmission.paramStr}"))
            .setClass(context, MainActivity::class.java)
        val notification = NotificationCompat.Builder(context, "wq.notification.channel.id.online")
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(transmission.title)
            .setContentText(transmission.content)
            .setLargeIcon(runBlocking { LargeIconCoroutine(transmission.largeIcon)() })
            .setContentIntent(PendingIntent.getActivity(context, 0, page, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            .setAutoCancel(true)
            .build()
        // The id is the link's hash, so a second message for the same page and parameters replaces
        // the first notification.
        NotificationManagerCompat.from(context).notify(page.dataString.hashCode(), notification)
        // Types without an action, such as 0, send nothing; setPackage keeps the broadcast inside
        // this app.
        noticeActions[transmission.type]?.let { context.sendBroadcast(Intent(it).setPackage(context.packageName)) }
    }

    companion object {
        /** notice_type: 1 a like, 2 a comment, 3 a reply to a comment, 4 a new diary in a journal of mine */
        private val noticeActions = mapOf(
            1 to "action.received.liking.transmission",
            2 to "action.received.comment.transmission",
            3 to "action.received.cmt_reply.transmission",
            4 to "action.received.new_diary.transmission"
        )
    }
}
