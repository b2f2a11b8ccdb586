/*
 * Shows the user how a ShareSDK share action ended. Each of the three callbacks launches a
 * coroutine on the host's fragment that shows a toast, and the error callback also passes a
 * non-null throwable to ErrorLogger.
 */
package app.share

import app.base.ext.toast
import app.logging.ErrorLogger
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import kotlinx.coroutines.launch
import xxx.imrock.wq.app.share.JournalFragment.ShareHost

/**
 * 分享接口的默认实现
 */
class ShareListener(val host: ShareHost) :
        PlatformActionListener {

    override fun onCancel(platform: Platform?, action: Int) {
        host.fragment.launch {
            // requireContext throws if the fragment is no longer attached when this coroutine
            // runs.
            host.fragment.requireContext().toast("分享被取消")
        }
    }

    override fun onComplete(platform: Platform?, action: Int, values: HashMap<String, Any>?) {
        host.fragment.launch {
            host.fragment.requireContext().toast("已分享成功 :)")
        }
    }

    override fun onError(platform: Platform?, action: Int, throwable: Throwable?) {
        host.fragment.launch {
            host.fragment.requireContext().toast("分享失败了 :(")
        }

        // Logging runs directly in the callback, outside the launched coroutine, and a null
        // throwable is skipped.
        throwable?.let { ErrorLogger.log(throwable) }
    }

}
