// Stand-in for ShareSDK's WechatMoments platform: only its name (see cn.sharesdk.framework.ShareSDK).
package cn.sharesdk.wechat.moments

object WechatMoments {
    const val NAME = "WechatMoments"
}
