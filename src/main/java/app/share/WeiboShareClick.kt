package app.share

import android.view.View
import xxx.imrock.wq.app.share.JournalFragment

/** Click action of the Weibo share button. */
fun JournalFragment.weiboShareClick(): suspend (View) -> Unit = { view ->
    onShareButtonClick(view)
}
