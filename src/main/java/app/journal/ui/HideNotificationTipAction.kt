/*
 * Hides the notice tip group in the fragment's view when clicked.
 */
package app.journal.ui

import android.view.View
import androidx.constraintlayout.widget.Group
import xxx.imrock.wq.app.journal.MainFragment
import xxx.imrock.wq.app.journal.R

/**
 * 关闭通知提示栏
 */
class HideNotificationTipAction(
    private val fragment: MainFragment,
) {
    fun onClick(view: View) {
        // requireView throws if the fragment's view does not exist yet.
        fragment.requireView().findViewById<Group>(R.id.jm_notice_tip_v_group)
            .visibility = View.GONE
    }
}
