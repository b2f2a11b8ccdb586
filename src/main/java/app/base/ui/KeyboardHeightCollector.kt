/*
 * Turns each upstream Unit signal into a keyboard height, the gap between the provider's baseline
 * and the root layout height, then sets keyboardShown and emits the height downstream.
 */
package app.base.ui

import kotlinx.coroutines.flow.FlowCollector
import xxx.imrock.wq.app.base.SoftInputKeyboard

internal class KeyboardHeightCollector constructor(
    private val downstream: FlowCollector<Int>,
    private val flow: KeyboardHeightFlow
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // Upstream must emit Unit; any other value throws ClassCastException.
        value as Unit
        val provider = flow.provider
        val noHeight = SoftInputKeyboard.HeightProvider.NO_HEIGHT
        val screenHeight = provider.rootLayout.height
        var keyboardHeight = Math.abs(provider.baselineHeight - screenHeight)
        val navBarHeight = provider.navBarHeight
        // A small change (up to the navigation bar height) moves the baseline instead of counting as a keyboard
        val smallChange = keyboardHeight in (1..navBarHeight)
        when {
            smallChange -> {
                provider.baselineHeight = screenHeight
                keyboardHeight = noHeight
            }
        }
        SoftInputKeyboard.keyboardShown = keyboardHeight > 0
        downstream.emit(keyboardHeight)
    }
}
