package app.journal.ui

import app.base.ext.showLoading
import xxx.imrock.wq.app.journal.DetailFragment

suspend fun newThemeCheckedCoroutine(
    holder: DetailFragment.MemberAdapter.HeaderViewHolder,
    position: Int
) {
    holder.getFragment {
        // Shows the loading indicator before the theme change for this position.
        showLoading(1000L)
        getJournalViewModel().adminModifyTheme(position)
    }
}
