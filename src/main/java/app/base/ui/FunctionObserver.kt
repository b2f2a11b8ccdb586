package app.base.ui

import k.n.r

class FunctionObserver(private val callback: Function1<Any?, Any?>) : r<Any?> {
    override fun a(value: Any?) {
        // Every value, null included, goes straight to callback.
        callback.invoke(value)
    }
}
