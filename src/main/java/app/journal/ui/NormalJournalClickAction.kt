package app.journal.ui

import android.view.View
import app.base.ui.ScreenAnimations
import app.model.journal.Journal
import l.d.b.a.b.b.c
import xxx.imrock.wq.app.journal.MainFragment

/**
 * 正常模式下的日志点击事件
 */
class NormalJournalClickAction(
    private val holder: MainFragment.JournalsAdapter.NormalJournalViewHolder,
    private val journal: Journal,
) {
    var view: View? = null
    fun onClick(view: View) {
        this.view = view
        val fragment = holder.fragment
        // Active journals open by deep link with the journal id as the jouId query value; inactive
        // ones pass name and code to c.k0.
        if (journal.isActivate) {
            fragment.navController.g(
                "weiq://app.diary/main?jouId=${journal.id}",
                ScreenAnimations.screenAnimations,
            )
        } else {
            c.k0(fragment.navController, journal.name, journal.code)
        }
    }
}
