/*
 * Dialog fragment that shows a TDSWebView in a full-screen layout with a title, a close button and
 * an error view. newInstance puts the title and URL into the fragment arguments, which the
 * platform keeps when the fragment is recreated. initView reads the arguments, wires the delegate
 * and the retry click, and then loads the URL. Back steps through the page history before closing,
 * and onDestroy destroys the WebView.
 */
package com.xd.sdk.common.widget

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.xd.sdk.common.R_2
import com.xd.sdk.common.base.gone
import com.xd.sdk.common.base.visible
import com.xd.sdk.common.utils.Res
import com.xd.sdk.core.ui.BaseDialogFragment

/**
 * A full-screen page over the game, e.g. an agreement document opened from a link. An empty
 * title is filled with the page's own; a failed load shows a retry view.
 */
class WebViewDialogFragment : BaseDialogFragment() {

    companion object {
        const val TAG = "WebViewDialogFragment"
        private const val EXTRA_TITLE = "extra_title"
        private const val EXTRA_URL = "extra_url"

        @JvmStatic
        fun newInstance(title: String?, url: String?): WebViewDialogFragment = WebViewDialogFragment().apply {
            arguments = Bundle().apply {
                putString(EXTRA_TITLE, title)
                putString(EXTRA_URL, url)
            }
        }
    }

    private var webView: TDSWebView? = null

    override fun getLayoutResId(): Int = R_2.layout.tds_common_webview_fullscreen

    override fun initView(view: View) {
        // Missing arguments become "", so an absent URL is still passed to loadUrl as an empty
        // string.
        val title = arguments?.getString(EXTRA_TITLE).orEmpty()
        val url = arguments?.getString(EXTRA_URL).orEmpty()
        val tvTitle = view.findViewById<TextView>(R_2.id.tv_title)
        tvTitle?.text = title
        // dismissAllowingStateLoss lets the close button work even after the host's state has been
        // saved.
        view.findViewById<ImageView>(R_2.id.iv_close)?.setOnClickListener { dismissAllowingStateLoss() }
        val errorView = view.findViewById<LinearLayout>(R_2.id.ll_error_view)
        // activity may be null here; Res.getStringValue then falls back to the application
        // context.
        view.findViewById<TextView>(R_2.id.tv_error_tips)?.text = Res.getStringValue(activity, "tds_network_error_retry")
        webView = view.findViewById<TDSWebView>(R_2.id.web_container)?.apply {
            setWebViewClientDelegate(object : TDSWebView.TDSWebViewClientDelegate {
                // false for every URL, so every navigation stays in this view.
                override fun shouldOverrideUrlLoading(url: String): Boolean = false

                override fun onReceivedTitle(title: String) {
                    // The page title is used only while the title is empty, and the first
                    // non-empty one stays. For example, with title "" the first page's "Terms" is
                    // shown, and a later page's "Privacy" is ignored.
                    if (tvTitle?.text.isNullOrEmpty()) {
                        tvTitle?.text = title
                    }
                }

                override fun showErrorView() {
                    // Only shows the error view; the retry click hides it again.
                    errorView?.visible()
                }

                override fun onPageLoadingCompleted() {
                }

                override fun doUpdateVisitedHistory(url: String, isReload: Boolean) {
                }
            })
        }
        // Reloading makes TDSWebView's onPageStarted run, which clears its failed flag, so a
        // successful retry reports completion again.
        errorView?.setOnClickListener {
            errorView.gone()
            webView?.reload()
        }
        webView?.loadUrl(url)
    }

    override fun onDialogBackPressed() {
        val web = webView
        // Steps back while there is page history; only on the first page does back fall through to
        // the base class.
        if (web != null && web.canGoBack()) {
            web.goBack()
            return
        }
        super.onDialogBackPressed()
    }

    override fun onDestroy() {
        // Destroys the WebView, and clearing the field turns the back handler and the retry click
        // into no-ops on the destroyed view.
        webView?.destroy()
        webView = null
        super.onDestroy()
    }
}
