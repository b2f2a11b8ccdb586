package app.base.ui

import android.os.Bundle
import androidx.navigation.NavController
import j.a.a.b.a_2
import k.l.a.c
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import xxx.imrock.wq.base.R

open class BaseDialog : c(), CoroutineScope {
    private val scope = MainScope()
    override val coroutineContext get() = scope.coroutineContext
    val navController: NavController by lazy { a_2.A(this) }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after super.onActivityCreated; when k_3 or its window is null, the slide animation
        // is skipped.
        k_3?.window?.attributes?.windowAnimations = R.style.BaseDialogSlideAnimation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        i(0, R.style.BaseFullscreenDialog)
    }

    override fun onDestroy() {
        cancel()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Subclasses release view references in onViewDestroyed, which runs after
        // super.onDestroyView.
        onViewDestroyed()
    }

    open fun onViewDestroyed() {
    }
}
