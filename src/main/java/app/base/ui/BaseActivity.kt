/*
 * Base activity that serves as its own main-thread coroutine scope, cancelling all of its jobs in
 * onDestroy before the superclass teardown runs.
 */
package app.base.ui

import androidx.appcompat.app.AppCompatActivity
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class BaseActivity : AppCompatActivity(), CoroutineScope {
    private val scope = MainScope()
    override val coroutineContext: CoroutineContext get() = scope.coroutineContext

    override fun onDestroy() {
        cancel()
        super.onDestroy()
    }

    override fun onPause() {
        // Releases input focus from whichever view holds it when the activity pauses.
        currentFocus?.clearFocus()
        super.onPause()
    }
}
