package com.xd.sdk.common.utils

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

/**
 *   页面事件代理
 */
open class JsWebViewClientDelegate {
    /**
     * 收到请求错误
     * @param view WebView
     * @param errorCode Int
     * @param description String
     * @param failingUrl String
     */
    open fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
    }

    /**
     * Http 请求出错
     * @param view WebView
     * @param request WebResourceRequest
     * @param errorResponse WebResourceResponse
     */
    open fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
    }

    /**
     * 拦截页面事件
     * true 拦截自行处理 false 不拦截
     * @param view WebView
     * @param request WebResourceRequest
     * @return Boolean
     */
    open fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // This forwards to the String overload, so a subclass that overrides only that one handles
        // both. A null request passes a null url.
        return shouldOverrideUrlLoading(view, request?.url?.toString())
    }

    /**
     * 是否拦截本次请求
     * @param view WebView
     * @param url String
     * @return Boolean
     */
    open fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // By default the WebView loads the URL itself.
        return false
    }

    /**
     * 开始加载
     * @param view WebView
     * @param url String
     * @param favicon Bitmap
     */
    open fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
    }


    /**
     * 加载完成
     * @param view WebView
     * @param url String
     */
    open fun onPageFinished(view: WebView?, url: String?) {
    }

    /**
     * 拦截资源请求
     * @param view WebView
     * @param url String
     * @return WebResourceResponse?
     */
    open fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        // Returning null lets the WebView fetch the resource as usual.
        return null
    }
}
