package com.xd.sdk.account.v2.ui

import android.net.Uri
import com.xd.sdk.common.base.visible
import com.xd.sdk.common.ui.XDWebViewActivity
import com.xd.sdk.common.widget.TDSWebView
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager

/**
 * A web sign-in page (extra extra_bundle_url). When the page navigates to the sign-in's callback,
 * the result is sent on the sign-in's local broadcast: 0 with the callback's data, 1 when the
 * user leaves the page, any other code with a reason. Then the page closes.
 */
abstract class WebAuthActivity : XDWebViewActivity() {

    companion object {
        const val EXTRA_BUNDLE_URL = "extra_bundle_url"
    }

    private var answered = false

    protected abstract val broadcastName: String

    /**
     * The broadcast for a navigation to url, as (code, data), or null when url is not the
     * callback.
     */
    protected abstract fun parseCallback(uri: Uri): Pair<Int, Map<String, Any?>>?

    override fun initView() {
        intent.putExtra(EXTRA_URL, intent.getStringExtra(EXTRA_BUNDLE_URL))
        super.initView()
        webView?.setWebViewClientDelegate(object : TDSWebView.TDSWebViewClientDelegate {
            override fun shouldOverrideUrlLoading(url: String): Boolean {
                val result = parseCallback(Uri.parse(url)) ?: return false
                answer(result.first, result.second)
                finish()
                return true
            }

            override fun onReceivedTitle(title: String) {
                tvTitle?.text = title
            }

            override fun showErrorView() {
                llErrorView?.visible()
            }

            override fun onPageLoadingCompleted() {
            }

            override fun doUpdateVisitedHistory(url: String, isReload: Boolean) {
            }
        })
    }

    private fun answer(code: Int, data: Map<String, Any?>?) {
        if (answered) return
        answered = true
        SimpleLocalBroadcastManager.getBroadCastManager(broadcastName).sendBroadcast(code, data)
    }

    override fun onDestroy() {
        // Leaving the page without an answer cancels the sign-in.
        answer(1, null)
        super.onDestroy()
    }
}
