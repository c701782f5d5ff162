/*
 * Declares the contract for configuring a WebView's JS bridge, along with shared action and
 * extra-key names.
 */
package com.xd.intl.common.utils

import android.webkit.WebView

internal interface WebJsBridgeConfigDelegate {

    companion object {
        const val ACTION_CLOSE = "action_close"
        const val ACTION_EXTRA_DATA = "data"
        const val ACTION_EXTRA_NAME = "name"
    }

    fun configure(webView: WebView, delegate: JsWebViewClientDelegate? = null)
}
