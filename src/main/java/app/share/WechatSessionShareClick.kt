package app.share

import android.view.View
import xxx.imrock.wq.app.share.JournalFragment

/** Click action of the WeChat chat share button. */
fun JournalFragment.wechatSessionShareClick(): suspend (View) -> Unit = { view ->
    onShareButtonClick(view)
}
