/*
 * Entry points for running, showing and preloading web pages from an Activity that is passed in
 * through WebParams. evalJavascript and the "xdNoUI" path of openWebPage add an
 * XDHeadlessWebBridgeFragment over the activity's content view. Otherwise openWebPage shows an
 * XDWebBridgeFragment. preloadWebPage builds a detached XDBridgeWebView that loads the URL and is
 * destroyed later.
 */
package com.xd.sdk.web

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.URLUtil
import com.xd.sdk.common.callback.WebActionCallback
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.ActivityUtils
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.web.bean.WebParams

object WebRequest {

    private const val TAG = "WebRequest"

    /**
     * 调用 H5 桥接 JS 方法
     */
    fun evalJavascript(webParams: WebParams, callback: (String) -> Unit) {
        // An empty URL returns silently, and the callback is never invoked.
        if (webParams.url.isEmpty()) {
            return
        }
        if (ActivityUtils.isActivityNotAlive(webParams.activity)) {
            XDLogger.w("$TAG evalJavascript: Activity not alive, skipped")
            return
        }
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("$TAG evalJavascript: url=${webParams.url}, functionName=${webParams.functionName}")
        }
        val headlessWebBridgeFragment = XDHeadlessWebBridgeFragment.newInstance(webParams.url, webParams.functionName, webParams.data, callback)
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state, where commit() would throw. nextTag() gives each headless fragment its own tag.
        webParams.activity.fragmentManager.beginTransaction().add(
            android.R.id.content,
            headlessWebBridgeFragment,
            XDHeadlessWebBridgeFragment.nextTag()
        ).commitAllowingStateLoss()
    }

    fun openWebPage(webParams: WebParams, callback: WebActionCallback? = null) {
        // An empty or invalid URL is reported through the callback with what = 0 and a null
        // payload.
        if (webParams.url.isEmpty() || !URLUtil.isValidUrl(webParams.url)) {
            callback?.onAction(0, null)
            return
        }

        // runCatching is inline, so the return inside it leaves openWebPage after the headless
        // path. Any exception from parsing or from openNoUiWebPage is swallowed, and control falls
        // through to the visible fragment.
        runCatching {
            val url = Uri.parse(webParams.url)
            val isNoUI = url.getBooleanQueryParameter("xdNoUI", false)
            if (isNoUI) {
                openNoUiWebPage(webParams, callback)
                return
            }
        }

        val fragment = XDWebBridgeFragment.newInstance(webParams, callback)
        fragment.show(webParams.activity.fragmentManager, "XDWebBridgeFragment")
    }

    /**
     * 预加载web页面
     * 预加载15s后会自动销毁
     */
    fun preloadWebPage(webParams: WebParams) {
        if (webParams.url.isEmpty()) {
            return
        }
        // The handler is bound to the main looper, so the destroy timer runs on the UI thread.
        val handler = Handler(Looper.getMainLooper())
        val xdWebView = XDBridgeWebView(webParams.activity)
        xdWebView.setPreloadTag()
        val runnable = Runnable {
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.d("$TAG preloadWebPage destroy webView for url: ${webParams.url}")
            }
            xdWebView.destroy()
        }
        // An event with what == 0 cancels the pending timer before destroying early, so the
        // runnable does not destroy the view a second time.
        xdWebView.webActionCallback = WebActionCallback { what, obj ->
            if (what == 0) {
                handler.removeCallbacks(runnable)
                xdWebView.destroy()
            }
        }
        xdWebView.loadUrl(webParams.url)
        // 15 * 1000L = 15000 ms before the preloaded view is torn down.
        handler.postDelayed(runnable, 15 * 1000L)
    }

    /**
     * 不显示web页面，在后台加载
     */
    private fun openNoUiWebPage(webParams: WebParams, callback: WebActionCallback?) {
        val activity = webParams.activity
        if (ActivityUtils.isActivityNotAlive(activity)) {
            XDLogger.w("$TAG openNoUiWebPage: Activity not alive, skipped")
            // As with an invalid URL in openWebPage, a dead activity is reported with what = 0.
            callback?.onAction(0, null)
            return
        }
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("$TAG openNoUiWebPage: url=${webParams.url}")
        }
        val headlessWebBridgeFragment = XDHeadlessWebBridgeFragment.newInstance(webParams.url, callback)
        activity.fragmentManager.beginTransaction().add(
            android.R.id.content,
            headlessWebBridgeFragment,
            XDHeadlessWebBridgeFragment.nextTag()
        ).commitAllowingStateLoss()
    }

}
