/*
 * Puts the detail screen into description editing: it sets the edit mode, then refreshes the edit
 * input to reflect it.
 */
package app.journal.ui

import android.view.View
import app.model.journal.Journal
import xxx.imrock.wq.app.journal.DetailFragment

suspend fun inDescModeCoroutine(
    view: View,
    holder: DetailFragment.MemberAdapter.HeaderViewHolder,
    journal: Journal
) {
    holder.getFragment() {
        setEditMode(DetailFragment.EditMode.IN_J_DESC)
        updateEditInput()
    }
}
