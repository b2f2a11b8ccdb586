/*
 * Click-flow, keyboard and dp helpers. tfClick chains clicks, throttleFirst with an 800 ms window,
 * and collectIn, so its job runs until the scope ends. dp rounds to the nearest pixel: 3 at
 * density 2.75 is 8.25, plus 0.5 is 8.75, truncated to 8.
 */
package app.base.ext

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import app.base.ui.ClicksFlow
import app.headfoot.ShowSoftInputRunnable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import app.base.ui.throttleFirst as throttleFirstInto

/** Emits the view on each click while collected. */
fun View.clicks(): Flow<View> = callbackFlow { ClicksFlow(this@clicks) }

/** Passes the first value, then only values more than [windowDuration] ms after the last passed. */
fun <T> Flow<T>.throttleFirst(windowDuration: Long): Flow<T> = flow { throttleFirstInto(this@throttleFirst, windowDuration) }

/**
 * Each value runs action in turn inside one launched job, and cancelling that job stops the
 * collection.
 */
fun <T> Flow<T>.collectIn(scope: CoroutineScope, action: suspend (T) -> Unit): Job = onEach(action).launchIn(scope)

/** Runs [block] on clicks, at most once in 800 ms, while [scope] lives. */
fun View.tfClick(scope: CoroutineScope, block: suspend (View) -> Unit): Job =
    clicks().throttleFirst(800).collectIn(scope, block)

/** This many dp, in pixels. */
val Int.dp: Int get() = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

fun EditText.showKeyboard() {
    // Posted so the request runs after the work already queued for this view.
    post(ShowSoftInputRunnable(this, context.getSystemService(Context.INPUT_METHOD_SERVICE)))
}

/**
 * Works through this view's window token, with no flags.
 */
fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(windowToken, 0)
}
