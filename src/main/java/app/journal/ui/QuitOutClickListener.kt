/*
 * Confirms quitting the current journal: closes the dialog, asks the view model to quit inside a
 * coroutine, and on success returns to the journal main screen.
 */
package app.journal.ui

import android.content.DialogInterface
import androidx.navigation.NavOptions
import kotlinx.coroutines.launch
import xxx.imrock.wq.app.journal.DetailFragment
import xxx.imrock.wq.app.journal.R

class QuitOutClickListener(val fragment: DetailFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        fragment.launch {
            // Back to the journal main screen, clearing the journal graph
            if (fragment.getJournalViewModel().quitOutCurrentJournal()) {
                // Popping inclusively to the journal graph drops all its screens from the back
                // stack, so Back cannot return into the journal that was quit.
                fragment.navController.navigate(
                    R.id.jouMainFragment, null, NavOptions.Builder()
                        .setLaunchSingleTop(true)
                        .setPopUpTo(R.id.jou_nav_graph, true)
                        .setEnterAnim(android.R.anim.fade_in)
                        .setExitAnim(android.R.anim.fade_out)
                        .build()
                )
            }
        }
    }
}
