/*
 * Feeds a producer channel one Unit per global layout pass of the view, only while the channel
 * stays open.
 */
package app.headfoot

import android.view.View
import android.view.ViewTreeObserver
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.isActive

/**
 * 订阅 [view] 的全局布局事件
 */
internal class GlobalLayoutFlow(private val view: View) {

    internal class GlobalLayoutOfferListener(
            private val scope: ProducerScope<Unit>
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // offer never suspends, so an event the channel cannot take is dropped.
            if (scope.isActive) scope.offer(Unit)
        }
    }

    /**
     * 此处实现 [Flow] 的生产逻辑（仅在 collect 期间监听）
     */
    suspend operator fun invoke(scope: ProducerScope<Unit>) {
        //注册observer 在scope关闭时 注销observer
        view.run {
            // The listener becomes the receiver of the next run, so the awaitClose block removes
            // exactly the instance that was added, and only once the channel is closed or
            // cancelled.
            GlobalLayoutOfferListener(scope).also { viewTreeObserver.addOnGlobalLayoutListener(it) }
        }.run {
            scope.awaitClose {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        }
    }

}
