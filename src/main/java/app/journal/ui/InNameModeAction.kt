/*
 * Header click action that switches the detail fragment to journal-name editing through the
 * adapter's fragment reference.
 */
package app.journal.ui

import android.view.View
import app.model.journal.Journal
import xxx.imrock.wq.app.journal.DetailFragment

internal class InNameModeAction(
    private val owner: DetailFragment.MemberAdapter.HeaderViewHolder,
    private val journal: Journal
) {
    fun run(view: View) {
        // Calls go through owner.adapter to reach the fragment.
        with (owner.adapter) {
            // Set first so that updateEditInput reads the new mode; setEditMode also shows the editor bar.
            fragment.setEditMode(DetailFragment.EditMode.IN_J_NAME)
            fragment.updateEditInput()
        }
    }
}
