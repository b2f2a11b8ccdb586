/*
 * Runs at app startup through androidx.startup to initialize the push SDK. On Android 8.0 and
 * later it also registers the notification channel used for online notifications. Through
 * dependencies, the startup library creates FrogInitializer and NetworkInitializer before create
 * runs.
 */
package xxx.imrock.wq.app

import android.app.NotificationChannel
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.startup.Initializer
import com.igexin.sdk.PushManager
import xxx.imrock.libs.alog.FrogInitializer
import xxx.imrock.wq.network.NetworkInitializer

/**
 * 推送初始化
 */
open class PushInitializer : Initializer<Unit> {

    override fun create(context: Context) {
        val pushManager = PushManager.getInstance()

        pushManager.initialize(context)

        // NotificationChannel exists only from API 26, so older devices skip channel setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 通知渠道的id
            val id = "wq.notification.channel.id.online"
            // 用户可以看到的通知渠道的名字.
            val name: String = "\u56f4\u5708\u5728\u7ebf\u901a\u77e5"
            // 用户可以看到的通知渠道的描述
            val description: String = "All notifications received in online mode."
            val importance = NotificationManagerCompat.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(id, name, importance)
            // 配置通知渠道的属性
            channel.description = description
            // 最后在notificationmanager中创建该通知渠道
            val notificationManager = NotificationManagerCompat.from(context)
            // The id is fixed, so running this on every start re-registers the same channel rather
            // than adding a new one.
            notificationManager.createNotificationChannel(channel)
        }
    }


    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(
            FrogInitializer::class.java,
            NetworkInitializer::class.java
        )
    }

}
