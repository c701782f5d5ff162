/*
 * Shows a payment page in a bridge web view inside a dialog and turns its end into at most one
 * WebPayCallback call. newInstance stores the title and URL as arguments; initView builds the web
 * view, wires the close, back and bridge actions and loads the URL. Every ending goes through
 * finish, which clears the callback before reporting and then dismisses; onDestroyView destroys
 * the web view.
 */
package com.xd.sdk.payment.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.xd.sdk.common.R_2
import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.sdk.web.XDBridgeWebView

/**
 * The web pay page in a dialog. The page ends the payment through the web bridge's closePage with
 * {"state": "success" | "cancel" | anything else, "code", "msg"}; the close button, and back on
 * the first page, cancel it.
 */
class CNWebPayDialogFragment : BaseDialogFragment() {

    /**
     * Only one of these is called per dialog, whichever ending comes first.
     */
    interface WebPayCallback {
        fun payCancel()
        fun payCompleted()
        fun payFailed(code: Int, msg: String?)
    }

    /**
     * Cleared by finish, so null also means the result was already reported.
     */
    private var webPayCallback: WebPayCallback? = null
    /**
     * Null before initView and after onDestroyView; back then goes straight to cancel.
     */
    private var webView: XDBridgeWebView? = null

    fun setWebPayCallback(callback: WebPayCallback) {
        webPayCallback = callback
    }

    override fun getLayoutResId(): Int = R_2.layout.xdg_dialog_web_pay

    override fun initView(view: View) {
        view.findViewById<TextView>(R_2.id.tv_title)?.text = arguments?.getString(EXTRA_TITLE)
        view.findViewById<View>(R_2.id.iv_close)?.setOnClickListener { finish { it.payCancel() } }
        // The back icon uses the same logic as system back: page history first, then cancel.
        view.findViewById<View>(R_2.id.iv_back)?.setOnClickListener { onDialogBackPressed() }
        webView = XDBridgeWebView(activity).apply {
            attachActivity(activity)
            // The state decides the result; null data, or a missing or unknown state, fails. A
            // code that is not a number becomes -1, e.g. {"state":"fail","msg":"x"} gives
            // payFailed(-1, "x").
            setWebActionCallback { _, data ->
                when (data?.get("state")) {
                    "success" -> finish { it.payCompleted() }
                    "cancel" -> finish { it.payCancel() }
                    else -> finish { it.payFailed((data?.get("code") as? Number)?.toInt() ?: -1, data?.get("msg") as? String) }
                }
            }
            view.findViewById<FrameLayout>(R_2.id.web_container)?.addView(
                this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
            // A missing URL loads the empty string.
            loadUrl(arguments?.getString(EXTRA_URL) ?: "")
        }
    }

    override fun onDialogBackPressed() {
        val web = webView
        // Back walks the page history first; only on the first page, or with no web view, does it
        // cancel.
        if (web != null && web.canGoBack()) web.goBack() else finish { it.payCancel() }
    }

    /** Reports one result, at most once, and closes the dialog. */
    private fun finish(report: (WebPayCallback) -> Unit) {
        // With no callback set, finish returns early and the dialog is not dismissed either.
        val callback = webPayCallback ?: return
        // Clearing before reporting makes any later ending, even one raised while the report runs,
        // do nothing.
        webPayCallback = null
        report(callback)
        // dismissAllowingStateLoss closes the dialog even after the activity has saved its state.
        dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        // The web view goes with the fragment's view; a new view builds a new one in initView.
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    companion object {
        private const val EXTRA_TITLE = "extra_title"
        private const val EXTRA_URL = "extra_url"

        @JvmStatic
        fun newInstance(title: String, url: String): CNWebPayDialogFragment {
            return CNWebPayDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_TITLE, title)
                    putString(EXTRA_URL, url)
                }
            }
        }
    }
}
