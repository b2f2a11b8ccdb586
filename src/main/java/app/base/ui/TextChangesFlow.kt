/*
 * Emits the current text first, then each change through a TextChangeWatcher, and removes the
 * watcher when the producer closes.
 */
package app.base.ui

import android.widget.TextView
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

suspend inline fun ProducerScope<CharSequence>.TextChangesFlow(textView: TextView) {
    offer(textView.text)
    val watcher = TextChangeWatcher(this)
    textView.addTextChangedListener(watcher)
    awaitClose {
        textView.removeTextChangedListener(watcher)
    }
}
