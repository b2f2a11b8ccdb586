// Stand-in for the Umeng analytics SDK, which Maven Central does not serve: it only keeps the
// names of the pages that are open, and reports nothing anywhere.
package com.umeng.analytics

object MobclickAgent {
    val openPages = mutableListOf<String>()

    @JvmStatic
    fun onPageStart(pageName: String) {
        openPages += pageName
    }

    @JvmStatic
    fun onPageEnd(pageName: String) {
        openPages -= pageName
    }
}
