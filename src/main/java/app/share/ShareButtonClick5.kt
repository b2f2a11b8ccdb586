package app.share

import android.view.View
import xxx.imrock.wq.app.share.JournalFragment

/**
 * Capitalised name, hence the suppression. Same body as ShareButtonClick1 to 4.
 */
@Suppress("FunctionName")
fun JournalFragment.ShareButtonClick5(): suspend (View) -> Unit = { view ->
    onShareButtonClick(view)
}
