package com.xd.sdk.common.ui

import com.xd.sdk.common.utils.WebViewConfigImpl

/**
 * The captcha page's JS bridge: a close request from the page closes the captcha dialog.
 */
internal class CaptchaJsDelegate(private val fragment: CaptchaDialogFragment) : WebViewConfigImpl() {

    override fun handleUnifiedCloseAction() {
        // The page calls in on the WebView's JS thread; the dialog is closed on the main thread.
        fragment.activity?.runOnUiThread {
            fragment.dismissAllowingStateLoss()
        }
    }
}
