package app.diary.editor

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.ScrollView
import app.base.ext.awaitScrollToTop
import xxx.imrock.wq.app.base.SoftInputKeyboard
import xxx.imrock.wq.app.diary.EditorFragment
import xxx.imrock.wq.app.diary.R

/**
 * Hides the soft keyboard if it is up and waits on the content view before leaving the editor.
 */
object KeyboardCloseCoroutine : suspend (EditorFragment) -> Unit {

    override suspend fun invoke(fragment: EditorFragment) {
        with(fragment) {
            // With no keyboard shown, this goes straight to navigation.
            if (SoftInputKeyboard.keyboardShown) {
                val theActivity = requireActivity()
                val focusView = theActivity.currentFocus
                // currentFocus may be null, and hiding needs a focused view's window token.
                if (null != focusView) {
                    val imm = theActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    imm?.hideSoftInputFromWindow(focusView.windowToken, 0)
                }
                val contentContainer = requireView().findViewById<ScrollView>(R.id.de_diary_content_scroll_v)
                // Suspends until the scroll reaches the top, so navigation waits for it.
                contentContainer.awaitScrollToTop()
            }
            // Runs on both paths.
            navController.popBackStack()
        }
    }
}
