package com.xd.sdk.common.utils

import android.webkit.WebView

/**
 * webview 的 jsbridge 配置委托口
 */
internal interface WebJsBridgeConfigDelegate {

    companion object {
        /**
         * Keys of the JSON a page posts through methodInvoke; a "name" equal to ACTION_CLOSE
         * closes the page.
         */
        internal const val ACTION_EXTRA_NAME = "name"
        internal const val ACTION_EXTRA_DATA = "data"

        /**
         * webview 页面请求关闭
         */
        internal const val ACTION_CLOSE = "action_close"
    }

    /**
     * 配置 webview 的 jsbridge 功能
     *
     * @param webView 需要配置jsbridge的目标webview
     * @param jsWebViewClientDelegate webview client的委托口，可设置为空
     */
    fun configure(webView: WebView, jsWebViewClientDelegate: JsWebViewClientDelegate? = null)


}
