/*
 * A dialog for reporting a diary entry or comment, whose ids come from the fragment arguments.
 * onCreate leaves at once when neither id is usable; otherwise it sets the host window to show the
 * keyboard and resize. onViewCreated wires the cancel and send buttons through throttled click
 * flows launched with the fragment as their scope. It also enables send only while the input holds
 * non-blank text, and stretches the input to the scroll view's available height before showing the
 * keyboard.
 */
package xxx.imrock.wq.app.diary

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ScrollView
import app.base.ui.BaseDialog
import app.base.ext.availableHeight
import app.base.ext.clicks
import app.base.ext.showKeyboard
import app.base.ext.toast
import app.base.ext.throttleFirst
import app.diary.editor.closeKeyboardFinish
import app.diary.editor.ReportSendCoroutine
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class ReportFragment : BaseDialog() {
    /**
     * Resolved from the arguments on first access. The Lazy itself is public, while the value is
     * read through the private delegate below.
     */
    val diaryIdDelegate = lazy { arguments?.getString("diaryId") }
    private val diaryId by diaryIdDelegate
    val commentIdDelegate = lazy { arguments?.getString("commentId") }
    private val commentId by commentIdDelegate

    companion object {
        /**
         * Runs closeKeyboardFinish in the fragment's own scope and hands back its Job.
         */
        fun launchCloseKeyboardFinish(
                fragment: ReportFragment): Job =
                fragment.launch { closeKeyboardFinish(fragment) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Either id is enough to go on. For example, diaryId "" with commentId "42" passes, but
        // null with "  " is rejected.
        if (diaryId.isNullOrBlank() && commentId.isNullOrBlank()) {
            requireActivity().toast("reported object id is illegal!")
            navController.popBackStack()
            // The fragment framework requires super.onCreate even when leaving early
            super.onCreate(savedInstanceState)
            return
        }
        super.onCreate(savedInstanceState)
        // This is set on the host activity's window, not on a view. It asks for the keyboard to be
        // visible and for the window to resize around it.
        requireActivity().window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dia_fragment_report, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //setListener

        requireView().findViewById<Button>(R.id.report_cancel_btn)
                .let { button ->
                    button
                            .clicks()
                            .throttleFirst(800L)
                            .onEach {
                                // Each click that gets through the 800 ms throttle starts a
                                // separate closing job. The returned Job is not kept.
                                launchCloseKeyboardFinish(this)
                            }
                            .launchIn(this)
                }

        requireView().findViewById<Button>(R.id.report_send_btn)
                .let { button ->
                    button
                            .clicks()
                            .throttleFirst(800L)
                            .onEach {
                                // The send runs in its own coroutine, so collecting further clicks
                                // isn't held up while a report is being sent.
                                launch { ReportSendCoroutine(this@ReportFragment) }
                            }
                            .launchIn(this)
                }

        requireView().findViewById<EditText>(R.id.report_content_input_et)
                .apply {
                    addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                        // Until the first edit, the send button keeps whatever state the layout
                        // gives it. Afterwards, "" or "   " disables it and " a" enables it.
                        override fun afterTextChanged(s: Editable?) {
                            (requireView().findViewById<Button>(R.id.report_send_btn))
                                    .isEnabled = !s.isNullOrBlank()
                        }
                    })
                    // Let the input fill the scroll view once the scroll view has its size
                    requireView().findViewById<ScrollView>(R.id.report_content_scroll_v)
                            .let { scrollV ->
                                if (scrollV.isLaidOut) {
                                    // A scroll view that is already laid out has its real size, so
                                    // the height is applied right away.
                                    minHeight = scrollV.availableHeight()
                                    showKeyboard()
                                } else {
                                    scrollV.viewTreeObserver.addOnGlobalLayoutListener(
                                        object : ViewTreeObserver.OnGlobalLayoutListener {
                                            override fun onGlobalLayout() {
                                                // Global layout fires on every layout pass. Removing
                                                // the listener first makes the sizing and keyboard
                                                // call happen only once, instead of again on each
                                                // relayout.
                                                scrollV.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                                minHeight = scrollV.availableHeight()
                                                showKeyboard()
                                            }

                                        }
                                    )
                                }

                            }
                }
    }
}
