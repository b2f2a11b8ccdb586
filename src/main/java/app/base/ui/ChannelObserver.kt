package app.base.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class ChannelObserver<T: Any>(private val channel: MutableLiveData<T>) : Observer<T> {
    override fun onChanged(t: T?) {
        // Null values are dropped; only non-null values reach channel.i.
        if (t != null) {
            channel.value = t
        }
    }
}
