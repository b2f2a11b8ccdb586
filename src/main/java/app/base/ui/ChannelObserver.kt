package app.base.ui

import k.n.o_2
import k.n.r

class ChannelObserver<T: Any>(private val channel: o_2<T>) : r<T> {
    override fun a(t: T?) {
        // Null values are dropped; only non-null values reach channel.i.
        if (t != null) {
            channel.i(t)
        }
    }
}
