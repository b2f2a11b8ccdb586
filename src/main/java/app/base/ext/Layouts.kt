/*
 * Suspends a coroutine on a ScrollView layout listener that is given the continuation, adding the
 * listener before the coroutine suspends.
 */
package app.base.ext

import android.widget.ScrollView
import app.headfoot.ScrollLayoutRemover
import app.headfoot.ScrollToBottomListener
import kotlinx.coroutines.suspendCancellableCoroutine

/** Suspends until a later layout makes this view's bottom grow (the keyboard has closed). */
suspend fun ScrollView.awaitNextLayout() = suspendCancellableCoroutine<Unit> { continuation ->
    val listener = ScrollToBottomListener(continuation)
    addOnLayoutChangeListener(listener)
    // On cancellation the listener and this view are passed to ScrollLayoutRemover.
    continuation.invokeOnCancellation(ScrollLayoutRemover(listener, this))
}
