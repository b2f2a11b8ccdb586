/*
 * Resumes a suspended coroutine the first time the view's bottom grows after an earlier layout. It
 * removes itself first, so a later growth cannot resume the continuation again, which would throw.
 */
package app.headfoot

import android.view.View
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * 布局底部增高时 移除自身并恢复 [continuation]
 */
internal class ScrollToBottomListener(
        private val continuation: CancellableContinuation<Unit>
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        if (oldBottom != 0/*非首次布局*/ && bottom > oldBottom/*底部增高*/) {
            v?.removeOnLayoutChangeListener(this)
            continuation.resume(Unit)
        }
    }
}
