package app.journal.ui

import android.net.Uri
import android.view.View
import app.base.ui.ScreenAnimations
import app.model.journal.Journal
import xxx.imrock.wq.app.journal.MainFragment
import xxx.imrock.wq.app.journal.navigateToInvite

/**
 * 正常模式下的日志点击事件
 */
class NormalJournalClickAction(
    private val holder: MainFragment.JournalPagerAdapter.NormalHolder,
    private val journal: Journal,
) {
    fun onClick(view: View) {
        val fragment = holder.fragment
        // Active journals open by deep link with the journal id as the jouId query value; inactive
        // ones pass name and code to navigateToInvite.
        if (journal.isActivate) {
            fragment.navController.navigate(
                Uri.parse("weiq://app.diary/main?jouId=${journal.id}"),
                ScreenAnimations.screenAnimations,
            )
        } else {
            navigateToInvite(fragment.navController, journal.name, journal.code)
        }
    }
}
