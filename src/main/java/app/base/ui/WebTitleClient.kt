package app.base.ui

import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView
import xxx.imrock.wq.base.R

class WebTitleClient(private val host: BaseActivity) : WebChromeClient() {
    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        // Null titles keep the current text; the host layout must contain bw_top_title_tv.
        if (title != null) {
            host.findViewById<TextView>(R.id.bw_top_title_tv).text = title
        }
    }
}
