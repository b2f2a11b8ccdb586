/*
 * Shows a web page in a dialog, taking the URL from the fragment arguments or, failing that, from
 * saved instance state. onCreate settles the URL before any view exists, and onViewCreated then
 * loads it into the WebView from a coroutine. onSaveInstanceState writes the URL back under the
 * same "webUrl" key, so it survives recreation. The lifecycle overrides pass pause, resume and
 * teardown on to the WebView.
 */
package xxx.imrock.wq.app.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import app.base.ext.clicks
import app.base.ext.throttleFirst
import app.base.ext.toast
import app.base.ui.BaseDialog
import app.base.ui.WebTitleClient
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import xxx.imrock.wq.base.R

class BaseWebViewDialog : BaseDialog() {
  /**
   * Lazy, so one WebTitleClient is made on first use in onViewCreated and reused afterwards.
   */
  private val chromeClient = lazy { WebTitleClient(this) }
  private lateinit var finalAvailableUrl: String

  override fun onViewCreated(view: View, savedViewState: Bundle?) {
    super.onViewCreated(view, savedViewState)
    // close button clicks, throttled to one per 800 ms
    view.findViewById<Button>(R.id.bw_top_close_btn).clicks().throttleFirst(800L)
      .onEach { navController.popBackStack() }
      .launchIn(this)
    launch {
      requireView().findViewById<WebView>(R.id.bw_content_wb).run {
        this.settings.setDomStorageEnabled(true)
        this.setWebChromeClient(chromeClient.value)
        // The guard is needed because onCreate leaves the URL unassigned when both sources are
        // blank, and reading it would throw.
        if (this@BaseWebViewDialog::finalAvailableUrl.isInitialized) loadUrl(finalAvailableUrl)
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    val url = (arguments?.getString("webUrl") ?: "")
    val savedUrl = savedInstanceState?.getString("webUrl") ?: ""
    // With no usable URL the dialog shows a message and closes, and finalAvailableUrl stays
    // unassigned, so nothing is loaded.
    if (url.isBlank() && savedUrl.isBlank()) {
      requireActivity().toast("web url is illegal!")
      navController.popBackStack()
    } else {
      // Arguments win over saved state: with arguments blank and a saved non-blank value, the
      // saved value is used.
      this.finalAvailableUrl = url.ifBlank { savedUrl }
    }
    super.onCreate(savedInstanceState)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedViewState: Bundle?): View? {
    return inflater.inflate(R.layout.base_dialog_webview, container, false)
  }

  override fun onSaveInstanceState(outState: Bundle) {
    // The key is written only when a URL was resolved, so a dialog that closed itself saves
    // nothing.
    if (this::finalAvailableUrl.isInitialized) {
      outState.putString("webUrl", finalAvailableUrl)
    }
    super.onSaveInstanceState(outState)
  }

  override fun onDestroyView() {
    // Loading is stopped and the chrome client detached before destroy(), so no callback reaches
    // this dialog during teardown.
    requireView().findViewById<WebView>(R.id.bw_content_wb).stopLoading()
    requireView().findViewById<WebView>(R.id.bw_content_wb).setWebChromeClient(null)
    requireView().findViewById<WebView>(R.id.bw_content_wb).destroy()
    super.onDestroyView()
  }

  override fun onPause() {
    // The WebView is paused before super.onPause, and onResume below resumes it only after
    // super.onResume.
    requireView().findViewById<WebView>(R.id.bw_content_wb).onPause()
    super.onPause()
  }

  override fun onResume() {
    super.onResume()
    requireView().findViewById<WebView>(R.id.bw_content_wb).onResume()
  }
}
