// Stand-in for ShareSDK's QQ platform: only its name (see cn.sharesdk.framework.ShareSDK).
package cn.sharesdk.tencent.qq

object QQ {
    const val NAME = "QQ"
}
