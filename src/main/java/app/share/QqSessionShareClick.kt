package app.share

import android.view.View
import xxx.imrock.wq.app.share.JournalFragment

/** Click action of the QQ chat share button. */
fun JournalFragment.qqSessionShareClick(): suspend (View) -> Unit = { view ->
    onShareButtonClick(view)
}
