/*
 * Scroll helpers: the inner height without vertical padding, and a scroll to the top that suspends
 * until a posted message runs.
 */
package app.base.ext

import android.view.View
import android.widget.ScrollView
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** The height inside this view's vertical padding. */
fun View.availableHeight(): Int = height - paddingTop - paddingBottom

/** Scrolls to the top, and resumes once that has been drawn. */
suspend fun ScrollView.awaitScrollToTop() {
    scrollTo(scrollX, 0)
    // The resume is queued behind the work already on the view's message queue.
    suspendCancellableCoroutine<Unit> { continuation -> post { continuation.resume(Unit) } }
}
