package app.journal.ui

import android.widget.EditText
import xxx.imrock.wq.app.journal.DetailFragment
import xxx.imrock.wq.app.journal.R

suspend fun modifyConfirmCoroutine(fragment: DetailFragment) {
    fragment.run {
        // The input field is looked up in the fragment's current view.
        val jdModifyInputEt = requireView().findViewById<EditText>(R.id.jd_modify_input_et)
        val inputContent = jdModifyInputEt.text.toString()
        showLoading(1000L)
        // Only name and description modes submit input; any other mode yields false, so edit mode
        // stays as it is.
        val modified = when (editMode) {
            DetailFragment.EditMode.MODIFY_J_NAME -> {
                journalViewModel.adminModifyName(inputContent)
            }
            DetailFragment.EditMode.MODIFY_J_DESC -> {
                journalViewModel.adminModifyDesc(inputContent)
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
