/*
 * Provides a screen where the user types a six-character journal code, looks the journal up and
 * joins it. onViewCreated ties the close, text, search and join controls to flows that run in the
 * fragment's own coroutine scope. A successful search fills the result card from the returned
 * journal and animates from the search panel to the result panel. Both the close action and a
 * successful join leave through ensureKeyboardClosedToFinish, which closes the keyboard before
 * popping the back stack.
 */
package xxx.imrock.wq.app.journal

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.viewModels
import app.base.ext.clicks
import app.base.ext.hideKeyboard
import app.base.ext.textChangesFlow
import app.base.ext.throttleFirst
import app.base.ui.BaseFragment
import app.headfoot.journalColorRes
import app.journal.ui.JoinButtonShowListener
import app.journal.ui.ResultScrollShowListener
import app.journal.ui.SearchAnimEndListener
import app.journal.ui.SearchViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import xxx.imrock.wq.app.base.SoftInputKeyboard

class SearchFragment : BaseFragment() {

    /**
     * The view model is scoped to this fragment, so it lives as long as the fragment does.
     */
    internal val viewModel: SearchViewModel by viewModels()

    /**
     * Switches to the main thread because the focus, input method and navigation calls all touch
     * UI objects; it can therefore be called from any coroutine.
     */
    suspend fun ensureKeyboardClosedToFinish() {
        withContext(Dispatchers.Main) {
            // The keyboard is hidden and the 300 ms wait happens only when the keyboard is
            // shown; navigation below runs either way.
            if (SoftInputKeyboard.keyboardShown) {
                val focusView = requireActivity().currentFocus
                // With no focused view there is no window token to close the keyboard with, so the
                // hide is skipped but the wait still runs.
                if (focusView != null) {
                    val inputMethodManager = requireActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE
                    ) as? InputMethodManager
                    // The safe cast means a missing input method service skips the hide instead of
                    // throwing.
                    inputMethodManager?.hideSoftInputFromWindow(
                        focusView.windowToken, 0
                    )
                }
                // give the keyboard time to close before leaving
                delay(300)
            }
            navController.popBackStack()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Starts with the keyboard hidden and resizes the window when it opens; this sets the
        // activity's window, not only this fragment's.
        requireActivity().window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.jou_fragment_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // close
        view.findViewById<Button>(R.id.js_top_cancel_back_btn).clicks().throttleFirst(800).onEach {
            // Keyboard closing and navigation are suspending, so they run in a child coroutine
            // instead of blocking the click flow.
            launch {
                ensureKeyboardClosedToFinish()
            }
        }.launchIn(this)

        // code-input
        view.findViewById<EditText>(R.id.journal_code_input_et).textChangesFlow().onEach {
            // Search is enabled only at exactly six characters; for example, 5 or 7 characters
            // leave it disabled.
            view.findViewById<Button>(R.id.search_the_journal_btn).isEnabled = it.length == 6
        }.launchIn(this)

        // search
        view.findViewById<Button>(R.id.search_the_journal_btn).clicks().throttleFirst(800).onEach {
            // The code is read when the click arrives, before the coroutine starts, so later edits
            // do not change this search.
            val code = view.findViewById<EditText>(R.id.journal_code_input_et).text.toString()

            launch {
                view.findViewById<EditText>(R.id.journal_code_input_et).clearFocus()
                // A null result falls through to the elvis at the end, which puts focus back in
                // the input so the user can retype.
                viewModel.searchJournal(code)?.apply {
                    view.findViewById<TextView>(R.id.result_j_name_tv).setBackgroundResource(journalColorRes(themeId))
                    view.findViewById<TextView>(R.id.result_j_name_tv).text = name
                    view.findViewById<TextView>(R.id.result_j_m_count_tv).text = getString(R.string.jou_common_member_count_format, memberNum, memberMax)
                    // The full check comes first, so a journal that is both full and already
                    // joined shows the full hint; otherwise the join button's state is left
                    // unchanged.
                    if (memberNum >= memberMax) {
                        view.findViewById<TextView>(R.id.result_j_hint_tv).text = getString(R.string.jou_search_member_full_hint)
                        view.findViewById<Button>(R.id.js_top_join_finish_btn).isEnabled = false
                    } else if (hasJoined) {
                        view.findViewById<TextView>(R.id.result_j_hint_tv).text = getString(R.string.jou_search_have_joined_hint)
                        view.findViewById<Button>(R.id.js_top_join_finish_btn).isEnabled = false
                    }

                    view.findViewById<EditText>(R.id.journal_code_input_et).hideKeyboard()

                    // Slides the search panel down by the fragment's whole height; for a 1920 px
                    // tall view it moves from 0 to 1920, which is fully off the bottom.
                    val animSearchDismiss = ObjectAnimator.ofFloat(
                        view.findViewById<View>(R.id.search_scroll_v), "translationY", 0F, requireView().height.toFloat()
                    ).apply {
                        addListener(SearchAnimEndListener(this@SearchFragment))
                        duration = 500
                        interpolator = AccelerateDecelerateInterpolator()
                    }
                    // The result panel fades in while it rises 200 px, over the same 800 ms and
                    // linear curve as the join button fade.
                    val animResultEnter = ObjectAnimator.ofFloat(
                        view.findViewById<View>(R.id.result_scroll_v), "alpha", 0F, 1f
                    ).apply {
                        addListener(ResultScrollShowListener(this@SearchFragment))
                        duration = 800
                        interpolator = LinearInterpolator()
                    }
                    val animResultTranslate = ObjectAnimator.ofFloat(
                        view.findViewById<View>(R.id.result_scroll_v), "translationY", 200F, 0F
                    ).apply {
                        duration = 800
                        interpolator = LinearInterpolator()
                    }
                    val animJoinButtonEnter = ObjectAnimator.ofFloat(
                        view.findViewById<View>(R.id.js_top_join_finish_btn), "alpha", 0F, 1f
                    ).apply {
                        addListener(JoinButtonShowListener(this@SearchFragment))
                        duration = 800
                        interpolator = LinearInterpolator()
                    }
                    // The three 800 ms animators start together only after the 500 ms dismissal
                    // ends, so the transition takes about 1300 ms.
                    AnimatorSet().apply {
                        play(animResultEnter)
                            .with(animResultTranslate)
                            .with(animJoinButtonEnter)
                            .after(animSearchDismiss)
                        start()
                    }
                } ?: view.findViewById<EditText>(R.id.journal_code_input_et).requestFocus()
            }
        }.launchIn(this)

        // join
        view.findViewById<Button>(R.id.js_top_join_finish_btn).clicks().throttleFirst(800).onEach {
            launch {
                // The screen is left only when the join reports success; on false the user stays
                // on the result.
                if (viewModel.joinInJournal()) {
                    ensureKeyboardClosedToFinish()
                }
            }
        }.launchIn(this)
    }

}
