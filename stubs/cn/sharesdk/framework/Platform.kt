// Stand-in for ShareSDK's platform (see ShareSDK).
package cn.sharesdk.framework

class Platform(val name: String) {
    private var listener: PlatformActionListener? = null

    class ShareParams {
        val values = mutableMapOf<String, Any>()

        fun setShareType(type: Int) { values["shareType"] = type }
        fun setImagePath(path: String) { values["imagePath"] = path }
        fun setText(text: String) { values["text"] = text }
        fun setSite(site: String) { values["site"] = site }
        fun setSiteUrl(url: String) { values["siteUrl"] = url }
    }

    fun setPlatformActionListener(listener: PlatformActionListener) {
        this.listener = listener
    }

    /**
     * Calls the listener at once, on the caller's thread, unlike ShareSDK, which answers
     * asynchronously.
     */
    fun share(params: ShareParams) {
        ShareSDK.shared += name to params
        when (ShareSDK.nextResult) {
            ShareSDK.Result.COMPLETE -> listener?.onComplete(this, ACTION_SHARE, HashMap())
            ShareSDK.Result.CANCEL -> listener?.onCancel(this, ACTION_SHARE)
            ShareSDK.Result.ERROR -> listener?.onError(this, ACTION_SHARE, IllegalStateException("$name refused the share"))
        }
    }

    companion object {
        const val SHARE_IMAGE = 2
        const val ACTION_SHARE = 9
    }
}
