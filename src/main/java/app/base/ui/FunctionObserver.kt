/*
 * LiveData observer that passes every value, null included, to the callback.
 */
package app.base.ui

import androidx.lifecycle.Observer

class FunctionObserver(private val callback: Function1<Any?, Any?>) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        callback.invoke(value)
    }
}
