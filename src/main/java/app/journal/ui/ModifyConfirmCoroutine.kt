/*
 * Submits the text typed into the modify field as the journal's new name or description, chosen by
 * the current edit mode, and leaves editing once the view model reports success.
 */
package app.journal.ui

import android.widget.EditText
import app.base.ext.showLoading
import xxx.imrock.wq.app.journal.DetailFragment
import xxx.imrock.wq.app.journal.R

suspend fun modifyConfirmCoroutine(fragment: DetailFragment) {
    fragment.run {
        val jdModifyInputEt = requireView().findViewById<EditText>(R.id.jd_modify_input_et)
        val inputContent = jdModifyInputEt.text.toString()
        showLoading(1000L)
        // Any mode other than name or description editing submits nothing and stays in that mode.
        val modified = when (editMode) {
            DetailFragment.EditMode.IN_J_NAME -> {
                getJournalViewModel().adminModifyName(inputContent)
            }
            DetailFragment.EditMode.IN_J_DESC -> {
                getJournalViewModel().adminModifyDesc(inputContent)
            }
            else -> {
                false
            }
        }
        // Leave edit mode once the change was accepted
        if (modified) {
            setEditMode(DetailFragment.EditMode.NONE_EDIT)
            updateEditInput()
        }
    }
}
