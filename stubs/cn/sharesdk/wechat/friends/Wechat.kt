// Stand-in for ShareSDK's Wechat platform: only its name (see cn.sharesdk.framework.ShareSDK).
package cn.sharesdk.wechat.friends

object Wechat {
    const val NAME = "Wechat"
}
