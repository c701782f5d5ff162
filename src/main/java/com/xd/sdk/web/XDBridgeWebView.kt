/*
 * WebView subclass that carries the JS bridge. init applies settings and the user agent, creates a
 * WebBridgeController and routes page events through a BridgeWebViewClient and a
 * BridgeWebChromeClient built around it. registerHandler and callHandler pass through to that
 * controller. The host Activity comes from the context, or from a soft reference set by
 * attachActivity. destroy resets the page unless its renderer has died, then detaches the view,
 * releases the controller and clears callbacks.
 */
package com.xd.sdk.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.xd.sdk.common.callback.WebActionCallback
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.utils.DeviceUtils
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import com.xd.sdk.web.bridge.IWebViewContainer
import com.xd.sdk.web.bridge.WebBridgeController
import com.xd.sdk.web.kit.BridgeWebChromeClient
import com.xd.sdk.web.kit.BridgeWebViewClient
import com.xd.sdk.web.kit.XDWebChromeClientDelegate
import com.xd.sdk.web.kit.XDWebViewClientDelegate
import java.lang.ref.SoftReference
import java.util.Locale

@SuppressLint("SetJavaScriptEnabled", "JavascriptInterface", "ViewConstructor")
class XDBridgeWebView : WebView, IBridgeWebView {

    /**
     * Holds the Activity softly. It is filled in init when the context is an Activity, or later by
     * attachActivity, and it is cleared in destroy.
     */
    private var softReference: SoftReference<Activity>? = null

    private var mWebViewContainer: IWebViewContainer? = null

    /**
     * Assigned in init, which every constructor calls, so the delegate setters and bridge calls
     * can rely on it after construction.
     */
    private lateinit var bridgeViewClient: BridgeWebViewClient

    private lateinit var bridgeChromeClient: BridgeWebChromeClient

    private var mWebActionCallback: WebActionCallback? = null

    override fun getWebActionCallback(): WebActionCallback? = mWebActionCallback

    override fun setWebActionCallback(webActionCallback: WebActionCallback?) {
        this.mWebActionCallback = webActionCallback
    }

    private lateinit var controller: WebBridgeController

    /**
     * Set by onRenderProcessGone in the client installed by init. destroy reads it to skip page
     * calls once the renderer has died, then resets it.
     */
    private var isRenderProcessGone: Boolean = false

    fun setWebChromeClientDelegate(webChromeClientDelegate: XDWebChromeClientDelegate) {
        bridgeChromeClient.setDelegate(webChromeClientDelegate)
    }

    fun setWebViewClientDelegate(webViewClientDelegate: XDWebViewClientDelegate) {
        bridgeViewClient.setDelegate(webViewClientDelegate)
    }

    override fun setWebViewContainer(webViewContainer: IWebViewContainer?) {
        this.mWebViewContainer = webViewContainer
    }

    override fun providerWebViewContainer(): IWebViewContainer? {
        return mWebViewContainer
    }

    /**
     * The script runs with no result callback.
     */
    override fun evaluate(script: String, obj: Any?) {
        evaluateJavascript(script, null)
    }

    override fun callHandler(handler: String, data: Any?, callback: ((String) -> Unit)?) {
        controller.callHandler(handler, data, callback)
    }

    override fun addJavascript(obj: Any, interfaceName: String) {
        addJavascriptInterface(obj, interfaceName)
    }

    override fun destroy() {
        // While the renderer is alive, the page is swapped for about:blank and JS is disabled, so
        // scripts stop before teardown.
        if (!isRenderProcessGone) {
            loadUrl("about:blank")
            settings.javaScriptEnabled = false
            stopLoading()
            clearMatches()
            clearHistory()
            clearDisappearingChildren()
            clearAnimation()
        }
        // The view is removed from its parent before super.destroy(), because a WebView should be
        // out of the view hierarchy when it is destroyed.
        val parent = parent
        if (parent is ViewGroup) {
            parent.removeView(this)
        }

        removeAllViewsInLayout()
        removeAllViews()

        setWebChromeClient(null)
        setWebViewContainer(null)
        softReference?.clear()
        softReference = null
        // The controller is released before the base destroy. The action callback is cleared
        // afterwards, so nothing is reported once the view is gone.
        controller.release()
        super.destroy()
        mWebActionCallback = null
        isRenderProcessGone = false
    }

    override fun providerActivity(): Activity? {
        // Below API 24 the context comes from getFixedContextBelowAndroidN and is not the
        // Activity, so the soft reference is used instead. That reference yields null once it is
        // cleared or collected.
        return if (context is Activity) {
            context as Activity
        } else {
            softReference?.get()
        }
    }

    override fun attachActivity(activity: Activity) {
        this.softReference = SoftReference(activity)
    }

    override fun registerHandler(handler: IWebFunction) {
        controller.registerHandler(handler)
    }

    /**
     * Each constructor passes the context through getFixedContextBelowAndroidN before running
     * init.
     */
    constructor(context: Context) : super(getFixedContextBelowAndroidN(context)) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(getFixedContextBelowAndroidN(context), attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(getFixedContextBelowAndroidN(context), attrs, defStyleAttr) {
        init()
    }

    private fun generateUserAgent(): String {
        // The region falls back to "cn" when the config, region type or its name is null.
        // Lowercasing with Locale.US keeps the result independent of the device locale.
        val regionCode =
            XDConfigManager.getInstance().xdConfig?.regionType?.typeName?.lowercase(Locale.US)
                ?: "cn"
        // The string always ends with ")", and setPreloadTag depends on that.
        return "${settings.userAgentString} Android/${DeviceUtils.getOSVersion()} XDSDK/7.7.3 (7070300; $regionCode)"
    }

    private fun init() {
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.useWideViewPort = true
        // 允许web存储
        settings.domStorageEnabled = true
        // 允许web第三方cookie
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        // 允许web访问file文件
        settings.allowFileAccess = true
        // File URLs may not read other files or other origins, even though file access itself is
        // allowed.
        settings.allowUniversalAccessFromFileURLs = false
        settings.allowFileAccessFromFileURLs = false

        // 设置缓存模式
        settings.cacheMode = WebSettings.LOAD_DEFAULT

        // 缩放至屏幕的大小
        settings.loadWithOverviewMode = true

        // Fixed at 100 so the system font-size setting does not scale page text.
        settings.textZoom = 100

        settings.mediaPlaybackRequiresUserGesture = false

        // generateUserAgent reads settings.userAgentString before this assignment, so it extends
        // the WebView's default agent.
        settings.userAgentString = generateUserAgent()

        controller = WebBridgeController(this)
        bridgeViewClient = BridgeWebViewClient(controller)
        bridgeChromeClient = BridgeWebChromeClient()

        // Only the events overridden here reach bridgeViewClient. onRenderProcessGone records the
        // flag for destroy before delegating.
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                bridgeViewClient.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                bridgeViewClient.onPageStarted(view, url, favicon)
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                bridgeViewClient.onReceivedError(view, errorCode, description, failingUrl)
            }

            override fun onRenderProcessGone(
                view: WebView?,
                detail: RenderProcessGoneDetail?
            ): Boolean {
                isRenderProcessGone = true
                return bridgeViewClient.onRenderProcessGone(view, detail)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return bridgeViewClient.shouldOverrideUrlLoading(view, url)
            }
        }

        webChromeClient = bridgeChromeClient

        // Below API 24 this check fails because of the configuration context, which leaves the
        // reference to attachActivity.
        if (context is Activity) {
            softReference = SoftReference<Activity>(context as Activity)
        }
    }

    /**
     * 预加载WebView时在UA末尾加入 preload 标记
     */
    fun setPreloadTag() {
        // Drops the final ")" and appends "; preload)", so "(…; cn)" becomes "(…; cn; preload)".
        // It depends on init having set the agent, and each call appends again.
        settings.userAgentString = settings.userAgentString.let {
            it.substring(
                0,
                it.length - 1
            )
        } + "; preload)"
    }

    companion object {
        /**
         * Android N 以下使用按当前 configuration 重新创建的 context
         */
        private fun getFixedContextBelowAndroidN(originContext: Context): Context {
            // Before API 24 the context is replaced by one created from its current configuration,
            // which is a new context rather than the Activity itself.
            if (Build.VERSION.SDK_INT < 24) {
                return originContext.createConfigurationContext(originContext.resources.configuration)
            }
            return originContext
        }
    }

}
