package app.share

import android.view.View
import xxx.imrock.wq.app.share.JournalFragment

/** Click action of the QZone share button. */
fun JournalFragment.qzoneShareClick(): suspend (View) -> Unit = { view ->
    onShareButtonClick(view)
}
