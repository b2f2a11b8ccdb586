// Stand-in for ShareSDK's SinaWeibo platform: only its name (see cn.sharesdk.framework.ShareSDK).
package cn.sharesdk.sina.weibo

object SinaWeibo {
    const val NAME = "SinaWeibo"
}
