/*
 * Shows a dialog where the user types feedback and sends it. onCreate asks the hosting activity's
 * window to show the keyboard and resize. onViewCreated sets up the screen: it runs the two button
 * clicks through throttled flows in the fragment's own coroutine scope, and it enables sending
 * only while the text has something other than whitespace. It also makes the input fill the scroll
 * view, either right away or through a listener that runs once after the first layout. Cancel and
 * send each start a coroutine that passes the fragment to FeedbackKeyboardCloser or
 * FeedbackSender.
 */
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
import android.widget.Button
import android.widget.EditText
import app.base.ext.clicks
import app.base.ext.throttleFirst
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class FeedbackFragment : BaseDialog() {
    /**
     * Each getter looks the view up again on every access. requireView throws outside the window
     * between view creation and view destruction.
     */
    private val sf_cancel_or_go_back_btn get() = requireView().findViewById<Button>(R.id.sf_cancel_or_go_back_btn)
    private val sf_send_suggestion_btn get() = requireView().findViewById<Button>(R.id.sf_send_suggestion_btn)
    private val sf_advice_content_input_et get() = requireView().findViewById<EditText>(R.id.sf_advice_content_input_et)
    private val sf_advice_content_scroll_v get() = requireView().findViewById<ScrollView>(R.id.sf_advice_content_scroll_v)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.self_fragment_feedback, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This changes the activity's window, not the dialog's window, so the mode also applies to
        // the host activity.
        requireActivity()
            .window
            .setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 按钮事件监听
        val btnCancelOrGoBackClickFlow =
            sf_cancel_or_go_back_btn.clicks().throttleFirst(800)
        // launchIn(this) collects the flow in the fragment's coroutine scope, so clicks are
        // handled only while that scope is active.
        btnCancelOrGoBackClickFlow.onEach {
            cancelOrGoBack()
        }.launchIn(this)

        val btnSendSuggestionClickFlow =
            sf_send_suggestion_btn.run {
                clicks().throttleFirst(800)
            }
        btnSendSuggestionClickFlow.onEach {
            launchSuggestion()
        }.launchIn(this)

        // 建议内容监听
        sf_advice_content_input_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Blank text includes empty text, so the send button turns on only when there is
                // at least one non-whitespace character. For example, "   " disables it and " a"
                // enables it.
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
        // Before the first layout the scroll view's height is 0, so sizing the input now would
        // give it a minHeight of 0. The code waits for layout in that case.
        if (advContentScrollView.isLaidOut) {
            sf_advice_content_input_et.run {
                // For example, a height of 600 with 20 padding at the top and bottom gives a
                // minHeight of 560.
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

    /**
     * The coroutine runs in the fragment's scope, and the returned Job is not kept.
     */
    private fun cancelOrGoBack() = launch {
        FeedbackKeyboardCloser(this@FeedbackFragment).closeKeyboardFinish()
    }

    companion object {

        /**
         * Holds the fragment so it can resize the input once the scroll view has a real size.
         */
        class ScrollLayoutListener(
            private val view: View,
            private val fragment: FeedbackFragment,
        ) : ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                // The listener removes itself first. Changing minHeight and layoutParams starts a
                // new layout, which would call this listener again on every pass.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                (view as ScrollView).run {
                    fragment.sf_advice_content_input_et.run {
                        minHeight = scrollViewContentHeight()
                        adjustWidth()
                    }
                }
            }

        }

        /**
         * This is an extension on FeedbackFragment declared in the companion, so the click handler
         * can call it as a member. The sender gets the fragment it runs for.
         */
        internal fun FeedbackFragment.launchSuggestion() = launch {
            FeedbackSender(this@launchSuggestion).sendSuggestion()
        }

    }

}

/** The height the scroll view gives its content: its own height inside the padding. */
private fun ScrollView.scrollViewContentHeight(): Int = height - paddingTop - paddingBottom

/** Makes the input as wide as its parent's content. */
private fun EditText.adjustWidth() {
    (parent as? View)?.let { p -> layoutParams = layoutParams.apply { width = p.width - p.paddingLeft - p.paddingRight } }
}
