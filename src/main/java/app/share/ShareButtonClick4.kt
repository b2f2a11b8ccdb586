package app.share

import android.view.View
import xxx.imrock.wq.app.share.JournalFragment

/**
 * Capitalised name, hence the suppression. Same body as ShareButtonClick1, 2, 3 and 5.
 */
@Suppress("FunctionName")
fun JournalFragment.ShareButtonClick4(): suspend (View) -> Unit = { view ->
    onShareButtonClick(view)
}
