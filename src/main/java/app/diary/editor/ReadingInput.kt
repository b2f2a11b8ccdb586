/*
 * Reading-screen helpers that act on the comment bar view, found by id in the fragment's view.
 */
package app.diary.editor

import app.base.ext.hideKeyboard
import xxx.imrock.wq.app.diary.R
import xxx.imrock.wq.app.diary.ReadingFragment
import xxx.imrock.wq.com.base.CloseableInputView

/** Lowers the keyboard of the reading screen's comment bar. */
fun hideInputSoftly(fragment: ReadingFragment) {
    // requireView throws IllegalStateException when the fragment has no view.
    fragment.requireView().findViewById<CloseableInputView>(R.id.dr_bottom_input_civ).realEditText.hideKeyboard()
}

/** Ends a comment's submission: a bar that was closed after sending starts empty next time. */
fun finishSubmit(fragment: ReadingFragment) {
    // The null checks make this do nothing once the view is destroyed.
    fragment.view?.findViewById<CloseableInputView>(R.id.dr_bottom_input_civ)?.let {
        if (!it.isShown) it.realEditText.setText("")
    }
}
