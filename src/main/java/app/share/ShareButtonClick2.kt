package app.share

import android.view.View
import xxx.imrock.wq.app.share.JournalFragment

/**
 * Capitalised name, hence the suppression. Same body as ShareButtonClick1, 3, 4 and 5.
 */
@Suppress("FunctionName")
fun JournalFragment.ShareButtonClick2(): suspend (View) -> Unit = { view ->
    onShareButtonClick(view)
}
