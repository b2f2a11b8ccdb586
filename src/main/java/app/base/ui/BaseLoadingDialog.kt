/*
 * Full-screen loading dialog that inflates base_dialog_loading with a fade window animation. Its
 * arguments control it: dismissOnTouch makes clicks on the root view dismiss it, and
 * maxShowingMillis sets a forced timeout of 3000 ms by default. Both coroutines run in the
 * dialog's own scope, so onDestroy cancels them.
 */
package app.base.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import androidx.fragment.app.DialogFragment
import app.base.ext.clicks
import app.base.ext.throttleFirst
import xxx.imrock.wq.base.R

class BaseLoadingDialog : DialogFragment(), CoroutineScope {
    private val scope = MainScope()
    override val coroutineContext get() = scope.coroutineContext

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.attributes?.windowAnimations = R.style.BaseDialogFadeAnimation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BaseFullscreenDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.base_dialog_loading, container, false)
    }

    override fun onDestroy() {
        cancel()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 点击任意区域关闭
        if (arguments?.getBoolean("dismissOnTouch") == true) {
            view.clicks().throttleFirst(800L).onEach {
                dismiss()
            }.launchIn(this)
        }
        // 强制关闭
        val millis = arguments?.getLong("maxShowingMillis", 3 * 1000L) ?: (3 * 1000L)
        // Runs whether or not dismissOnTouch is set.
        launch {
            delay(millis)
            dismiss()
        }
    }
}
