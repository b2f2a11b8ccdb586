/*
 * Supplies a new Helper of the given input view on each call.
 */
package app.headfoot

import xxx.imrock.wq.com.base.CloseableInputView

class InputViewFactory(private val inputView:CloseableInputView):()->CloseableInputView.Helper{
    override fun invoke() = inputView.Helper()
}
