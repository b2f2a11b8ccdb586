package app.base.ui

import j.a.a.b.a_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import l.c.a.a.f.e

open class BaseBottomSheet : e(), CoroutineScope {
    private val scope = MainScope()
    override val coroutineContext get() = scope.coroutineContext
    private val navController by lazy { a_2.A(this) }

    override fun onDestroy() {
        // Coroutines are cancelled only in onDestroy, not with the view; use onViewDestroyed for
        // view cleanup.
        cancel()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onViewDestroyed()
    }

    open fun onViewDestroyed() {
    }
}
