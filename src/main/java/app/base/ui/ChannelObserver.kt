package app.base.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class ChannelObserver<T: Any>(private val channel: MutableLiveData<T>) : Observer<T> {
    override fun onChanged(value: T?) {
        // Null values are dropped; only non-null values reach channel.
        if (value != null) {
            channel.value = value
        }
    }
}
