/*
 * Emits an upstream value only when more than windowDuration milliseconds have passed since the
 * last emitted one; dropped values don't restart the window.
 */
package app.base.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect

internal suspend fun <T> FlowCollector<T>.throttleFirst(
    upstream: Flow<T>,
    windowDuration: Long
) {
    require(windowDuration > 0) { "windowDuration should be positive" }
    var lastTime = 0L
    upstream.collect { value ->
        val currentTime = System.currentTimeMillis()
        // Example: window 500 and an emit at 1000 drop a value at 1500, but one at 1501 passes.
        if (currentTime - lastTime > windowDuration) {
            lastTime = currentTime
            emit(value)
        }
    }
}
