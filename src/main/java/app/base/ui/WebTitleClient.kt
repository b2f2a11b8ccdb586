package app.base.ui

import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView
import xxx.imrock.wq.base.R

class WebTitleClient(private val host: BaseDialog) : WebChromeClient() {
    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        // Null titles keep the current text; the host's layout must contain bw_top_title_tv.
        if (title != null) {
            host.view?.findViewById<TextView>(R.id.bw_top_title_tv)?.text = title
        }
    }
}
