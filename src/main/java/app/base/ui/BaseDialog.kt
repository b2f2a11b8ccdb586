/*
 * Full-screen dialog base. onCreate applies the full-screen style and onActivityCreated sets a
 * slide window animation. The dialog also serves as its own main-thread coroutine scope, which is
 * cancelled in onDestroy.
 */
package app.base.ui

import android.os.Bundle
import androidx.navigation.NavController
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.NavHostFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import xxx.imrock.wq.base.R

open class BaseDialog : DialogFragment(), CoroutineScope {
    private val scope = MainScope()
    override val coroutineContext get() = scope.coroutineContext
    val navController: NavController by lazy { NavHostFragment.findNavController(this) }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after super.onActivityCreated; when the dialog or its window is null, the slide animation
        // is skipped.
        dialog?.window?.attributes?.windowAnimations = R.style.BaseDialogSlideAnimation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run in onCreate, before the dialog is built, for the theme to take
        // effect.
        setStyle(STYLE_NORMAL, R.style.BaseFullscreenDialog)
    }

    override fun onDestroy() {
        cancel()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the superclass has torn down the view, so subclasses can drop view references
        // here.
        onViewDestroyed()
    }

    open fun onViewDestroyed() {
    }
}
