/*
 * Detaches the layout listener from the scroll view whenever invoked, ignoring the cause, which
 * may be null.
 */
package app.headfoot

import android.widget.ScrollView

/**
 * 取消时 从 [scrollView] 移除 [listener]
 */
internal class ScrollLayoutRemover(
        private val listener: ScrollToBottomListener,
        private val scrollView: ScrollView
) : Function1<Throwable?, Unit> {

    override fun invoke(cause: Throwable?) {
        scrollView.removeOnLayoutChangeListener(listener)
    }

}
