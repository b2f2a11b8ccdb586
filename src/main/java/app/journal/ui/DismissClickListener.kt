/*
 * Shared dialog button handler that dismisses the dialog for any button.
 */
package app.journal.ui

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
