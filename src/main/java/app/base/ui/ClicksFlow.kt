/*
 * Bridges a view's clicks into a producer scope and clears the listener when the channel closes.
 */
package app.base.ui

import android.view.View
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

suspend fun ProducerScope<View>.ClicksFlow(view: View) {
    view.setOnClickListener { offer(view) }
    awaitClose { view.setOnClickListener(null) }
}
