/*
 * Text watcher that offers each changed text to a producer channel while its scope is active.
 */
package app.base.ui

import android.text.Editable
import android.text.TextWatcher
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.isActive

class TextChangeWatcher constructor(private val channel: ProducerScope<CharSequence>) : TextWatcher {
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (channel.isActive) {
            // offer never suspends, so a value refused by a full channel is lost.
            channel.offer(s)
        }
    }

    override fun afterTextChanged(s: Editable) {}
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
}
