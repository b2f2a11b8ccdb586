package app.base.ext

import android.view.View
import app.base.ui.KeyboardHeightFlow
import app.base.ui.dismissHeightPopup
import app.base.ui.logCancelError
import app.headfoot.GlobalLayoutFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onCompletion
import xxx.imrock.wq.app.base.SoftInputKeyboard

/** Emits Unit on each global layout of this view while collected. */
fun View.globalLayoutFlow(): Flow<Unit> = callbackFlow { GlobalLayoutFlow(this@globalLayoutFlow)(this) }

/** Turns each trigger into the keyboard height that [provider] measures. */
fun Flow<Any?>.keyboardHeight(provider: SoftInputKeyboard.HeightProvider): Flow<Int> =
    KeyboardHeightFlow(this, provider)

/** Passes on only changed heights; the height popup is dismissed when collection ends. */
fun Flow<Int>.distinctHeights(provider: SoftInputKeyboard.HeightProvider): Flow<Int> =
    distinctUntilChanged().onCompletion { dismissHeightPopup(provider) }

/** Logs the cause, cancellation included, when the collector stops. */
fun <T> Flow<T>.logCompletionCause(): Flow<T> = onCompletion { cause -> cause?.let { logCancelError(it) } }
