package xxx.imrock.wq.app.self

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ScrollView
import app.base.ui.BaseDialog
import app.diary.filter.FeedbackKeyboardCloser
import app.diary.filter.FeedbackSender
import common.ext.adjustWidth
import common.ext.clickFlow
import common.ext.collectInLifecycleAt
import common.ext.scrollViewContentHeight
import common.ext.throttleFirst
import kotlinx.android.synthetic.main.self_fragment_feedback.*
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class FeedbackFragment : BaseDialog() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.self_fragment_feedback, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This sets the host activity's window, not the dialog's. The keyboard shows on open, and
        // resize mode shrinks the window so the input stays above the keyboard.
        requireActivity()
            .window
            .setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 按钮事件监听
        val btnCancelOrGoBackClickFlow =
            sf_cancel_or_go_back_btn.clickFlow().throttleFirst(800)
        btnCancelOrGoBackClickFlow.onEach {
            cancelOrGoBack()
        }.collectInLifecycleAt(lifecycleOwner = this)

        val btnSendSuggestionClickFlow =
            sf_send_suggestion_btn.run {
                // Only the first click in any 800 ms window passes, so a double tap starts one
                // send.
                clickFlow().throttleFirst(800)
            }
        btnSendSuggestionClickFlow.onEach {
            launchSuggestion()
        }.collectInLifecycleAt(lifecycleOwner = this)

        // 建议内容监听
        sf_advice_content_input_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Whitespace-only text counts as empty, so send stays disabled until there is a
                // non-blank character.
                if (s == null || s.isNullOrEmpty() || s.isBlank()) {
                    sf_send_suggestion_btn.isEnabled = false
                } else {
                    sf_send_suggestion_btn.isEnabled = true
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        val advContentScrollView: ScrollView = sf_advice_content_scroll_v
        // The scroll view's size is only known after layout. Before the first layout, sizing waits
        // for the global layout callback.
        if (advContentScrollView.isLaidOut) {
            sf_advice_content_input_et.run {
                minHeight = advContentScrollView.scrollViewContentHeight()
                adjustWidth()
            }
        } else {
            advContentScrollView.viewTreeObserver.addOnGlobalLayoutListener(
                ScrollLayoutListener(
                    advContentScrollView,
                    this@FeedbackFragment
                )
            )
        }
    }

    private fun cancelOrGoBack() = launch {
        FeedbackKeyboardCloser(this@FeedbackFragment)
    }

    companion object Launcher {

        /**
         * Holds the fragment until the first global layout fires.
         */
        class ScrollLayoutListener(
            private val view: View,
            private val fragment: FeedbackFragment,
        ) : ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                // The listener removes itself first so it runs only once. Later layouts, such as
                // keyboard resizes, do not size the input again.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                (view as ScrollView).run {
                    fragment.sf_advice_content_input_et.run {
                        minHeight = scrollViewContentHeight()
                        adjustWidth()
                    }
                }
            }

        }

        internal fun FeedbackFragment.launchSuggestion() = launch {
            FeedbackSender(this@launchSuggestion)
        }

    }

}
