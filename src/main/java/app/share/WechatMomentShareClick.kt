package app.share

import android.view.View
import xxx.imrock.wq.app.share.JournalFragment

/** Click action of the WeChat Moments share button. */
fun JournalFragment.wechatMomentShareClick(): suspend (View) -> Unit = { view ->
    onShareButtonClick(view)
}
