package app.journal.ui

import xxx.imrock.wq.app.journal.DetailFragment

suspend fun newThemeCheckedCoroutine(
    holder: DetailFragment.MembersAdapter.DetailHeadViewHolder,
    position: Int
) {
    holder.getFragment {
        // Shows the loading indicator before the theme change for this position.
        showLoading(1000L)
        journalViewModel.adminModifyTheme(position)
    }
}
