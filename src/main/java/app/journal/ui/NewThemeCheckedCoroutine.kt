package app.journal.ui

import app.base.ext.showLoading
import xxx.imrock.wq.app.journal.DetailFragment

suspend fun newThemeCheckedCoroutine(
    holder: DetailFragment.MemberAdapter.HeaderViewHolder,
    themeId: Int
) {
    holder.getFragment {
        // Shows the loading indicator before the change to the checked theme.
        showLoading(1000L)
        getJournalViewModel().adminModifyTheme(themeId)
    }
}
