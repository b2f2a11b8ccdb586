package app.share

import android.view.View
import xxx.imrock.wq.app.share.JournalFragment

/**
 * Suppressed because the name is capitalised. Delegates to onShareButtonClick, same as
 * ShareButtonClick2 to 5.
 */
@Suppress("FunctionName")
fun JournalFragment.ShareButtonClick1(): suspend (View) -> Unit = { view ->
    onShareButtonClick(view)
}
