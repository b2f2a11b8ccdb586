// Stand-in for ShareSDK's result callback (see ShareSDK).
package cn.sharesdk.framework

interface PlatformActionListener {
    fun onComplete(platform: Platform?, action: Int, values: HashMap<String, Any>?)
    fun onError(platform: Platform?, action: Int, throwable: Throwable?)
    fun onCancel(platform: Platform?, action: Int)
}
