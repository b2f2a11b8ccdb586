// Stand-in for ShareSDK's QZone platform: only its name (see cn.sharesdk.framework.ShareSDK).
package cn.sharesdk.tencent.qzone

object QZone {
    const val NAME = "QZone"
}
