/*
 * Wraps an upstream signal flow so each collection runs a KeyboardHeightCollector that reads this
 * flow's provider and emits Int heights.
 */
package app.base.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import xxx.imrock.wq.app.base.SoftInputKeyboard

internal class KeyboardHeightFlow constructor(
    private val upstream: Flow<Any?>,
    val provider: SoftInputKeyboard.HeightProvider
) : Flow<Int> {

    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(KeyboardHeightCollector(collector, this))
    }
}
