/*
 * Bottom sheet base that serves as its own main-thread coroutine scope, cancelled in onDestroy,
 * and forwards onDestroyView to an overridable onViewDestroyed hook.
 */
package app.base.ui

import androidx.navigation.fragment.NavHostFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

open class BaseBottomSheet : BottomSheetDialogFragment(), CoroutineScope {
    private val scope = MainScope()
    override val coroutineContext get() = scope.coroutineContext
    /**
     * Looked up on first access, so the sheet must be inside a navigation host by then.
     */
    val navController by lazy { NavHostFragment.findNavController(this) }

    override fun onDestroy() {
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
