/*
 * On click, navigates from the holder's fragment to the detail destination, passing the journal's
 * id under the journalId key.
 */
package app.journal.ui

import android.view.View
import androidx.core.os.bundleOf
import app.model.journal.Journal
import xxx.imrock.wq.app.journal.MainFragment
import xxx.imrock.wq.app.journal.R

/**
 * 浏览日志信息
 */
class JournalDetailClickAction(
    private val holder: MainFragment.JournalPagerAdapter.NormalHolder,
    private val journal: Journal,
) {
    fun onClick(view: View) {
        val fragment = holder.fragment
        // Null options and extras mean no custom animations are applied.
        fragment.navController.navigate(
            R.id.jouActionMain2Detail,
            bundleOf("journalId" to journal.id),
            null,
            null,
        )
    }
}
