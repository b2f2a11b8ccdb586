// Stand-in for ShareSDK, which Maven Central does not serve: a platform records what it is asked
// to share and reports to the app's listener the result a test chose (success by default).
package cn.sharesdk.framework

object ShareSDK {
    enum class Result { COMPLETE, CANCEL, ERROR }

    /** What has been shared, oldest first: the platform's name and the parameters. */
    val shared = mutableListOf<Pair<String, Platform.ShareParams>>()
    var nextResult = Result.COMPLETE

    @JvmStatic
    fun getPlatform(name: String) = Platform(name)
}
