package xxx.imrock.wq.app

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.heytap.msp.push.HeytapPushManager

class PushService : com.igexin.sdk.PushService() {
  /**
   * Uses the creating thread's looper, falling back to the main looper when that thread has none.
   */
  private val handler by lazy { Handler(Looper.myLooper() ?: Looper.getMainLooper()) }
  private val registerTask = RegisterChecker()

  override fun onDestroy() {
    super.onDestroy()
    // Drops pending register checks so no poll runs after the service is gone.
    handler.removeCallbacksAndMessages(null)
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    HeytapPushManager.init(applicationContext, false)
    if (HeytapPushManager.isSupportPush()) {
      // One poll at a time: a later start replaces a pending check instead of adding a loop.
      handler.removeCallbacks(registerTask)
      handler.postDelayed(registerTask, 1000)
    }
    return super.onStartCommand(intent, flags, startId)
  }

  /** Polls until the HeyTap register id is available, then asks for notification permission. */
  private inner class RegisterChecker : Runnable {
    override fun run() {
      if (HeytapPushManager.getRegisterID().isNullOrBlank()) {
        // Retries every 2 s with no limit until an id appears or onDestroy clears the queue.
        handler.postDelayed(this, 2000)
      } else {
        HeytapPushManager.requestNotificationPermission()
      }
    }
  }
}
