/*
 * Sets up a JavaScript-enabled WebView whose bridge calls go to a WebBridgeController. Each
 * constructor passes a possibly wrapped context to WebView and runs init, which applies settings,
 * builds the controller, gives it to the view client and installs both clients; destroy tears all
 * of this down.
 */
package com.xd.intl.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import com.xd.intl.common.utils.DeviceUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import com.xd.intl.web.bridge.IWebViewController
import com.xd.intl.web.bridge.WebBridgeController
import com.xd.intl.web.kit.BridgeWebChromeClient
import com.xd.intl.web.kit.BridgeWebViewClient
import com.xd.intl.web.kit.XDWebChromeClientDelegate
import com.xd.intl.web.kit.XDWebViewClientDelegate
import java.lang.ref.SoftReference
import java.util.Locale

@SuppressLint("JavascriptInterface", "SetJavaScriptEnabled", "ViewConstructor")
class XDBridgeWebView : WebView, IBridgeWebView {

    /**
     * Set once in init, which every constructor calls, so later methods can use these without an
     * initialization check.
     */
    private lateinit var controller: WebBridgeController
    private lateinit var bridgeViewClient: BridgeWebViewClient
    private lateinit var bridgeChromeClient: BridgeWebChromeClient
    private var mWebViewContainer: IWebViewController? = null
    /**
     * Held softly so the view does not pin the activity; once the collector clears it,
     * providerActivity may return null.
     */
    private var softReference: SoftReference<Activity>? = null

    constructor(context: Context) : super(getFixedContextBelowAndroidN(context)) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(getFixedContextBelowAndroidN(context), attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(getFixedContextBelowAndroidN(context), attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        settings.apply {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            useWideViewPort = true
            domStorageEnabled = true
            CookieManager.getInstance().setAcceptThirdPartyCookies(this@XDBridgeWebView, true)
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            // Plain file access stays on, but pages loaded from file URLs may not read other files
            // or other origins.
            allowFileAccess = true
            allowUniversalAccessFromFileURLs = false
            allowFileAccessFromFileURLs = false
            cacheMode = WebSettings.LOAD_DEFAULT
            loadWithOverviewMode = true
            // Fixed at 100 percent so the system font size setting does not rescale page text.
            setTextZoom(100)
            mediaPlaybackRequiresUserGesture = false
            userAgentString = generateUserAgent()
        }

        controller = WebBridgeController(this)
        bridgeViewClient = BridgeWebViewClient(controller)
        bridgeChromeClient = BridgeWebChromeClient()
        setWebViewClient(bridgeViewClient)
        setWebChromeClient(bridgeChromeClient)
        // Below Android N the context was wrapped in getFixedContextBelowAndroidN and is no
        // Activity, so only attachActivity sets the reference there.
        if (context is Activity) {
            softReference = SoftReference(context as Activity)
        }
    }

    /**
     * generate a preload tag.
     */
    fun setPreloadTag() {
        // Drops the final character, the closing parenthesis written by generateUserAgent, and
        // puts it back after a preload marker, e.g. "(6028020; cn)" becomes "(6028020; cn;
        // preload)".
        settings.apply {
            userAgentString = this.userAgentString.substring(0, this.userAgentString.length - 1) + "; preload)"
        }
    }

    /**
     * generate custom userAgent.
     */
    private fun generateUserAgent(): String {
        // Stays "cn" if the config, region type or type name is null; otherwise lowercased with
        // Locale.US, independent of the device locale.
        var regionName = "cn"
        XDConfigManager.getInstance().xdConfig?.regionType?.let {
            regionName = it.typeName?.lowercase(Locale.US) ?: "cn"
        }
        val userAgentStringBuilder = StringBuilder()
            .append(settings.userAgentString)
            .append(" Android/")
            .append(DeviceUtils.getOSVersion())
            .append(" XDSDK/6.28.2 (6028020; $regionName)")
        return userAgentStringBuilder.toString()
    }

    override fun addJavascript(obj: Any, interfaceName: String) {
        addJavascriptInterface(obj, interfaceName)
    }

    override fun providerWebViewController(): IWebViewController? {
        return mWebViewContainer
    }

    override fun evaluate(script: String, callback: Any?) {
        evaluateJavascript(script, null)
    }

    override fun registerHandler(handler: IWebFunction) {
        controller.registerHandler(handler)
    }

    override fun callHandler(handler: String, data: Any?, callback: ((String) -> Unit)?) {
        controller.callHandler(handler, data, callback)
    }

    /**
     * Prefers the view's own context when it is an Activity, falling back to the softly held one.
     */
    override fun providerActivity(): Activity? {
        if (context is Activity) {
            return context as Activity
        }
        return softReference?.get()
    }

    override fun attachActivity(activity: Activity) {
        softReference = SoftReference(activity)
    }

    override fun setWebViewController(container: IWebViewController?) {
        mWebViewContainer = container
    }

    fun setWebViewClientDelegate(delegate: XDWebViewClientDelegate) {
        bridgeViewClient.setDelegate(delegate)
    }

    fun setWebChromeClientDelegate(delegate: XDWebChromeClientDelegate) {
        bridgeChromeClient.setDelegate(delegate)
    }

    override fun destroy() {
        // Loading a blank page first replaces the current page's content before the view is
        // detached and torn down.
        loadUrl("about:blank")
        val parentView = parent
        // The view is removed from its parent before super.destroy, as a WebView should be
        // detached from the hierarchy before it is destroyed.
        if (parentView != null && parentView is ViewGroup) {
            parentView.removeView(this)
        }
        settings.javaScriptEnabled = false
        stopLoading()
        clearMatches()
        clearHistory()
        clearDisappearingChildren()
        clearAnimation()
        removeAllViewsInLayout()
        removeAllViews()
        setWebChromeClient(null)
        softReference?.clear()
        softReference = null
        controller.release()
        super.destroy()
    }

    companion object {
        /**
         * Below API 24 the WebView gets a new context built from the same configuration, which is
         * not an Activity; from API 24 on the given context is used unchanged.
         */
        private fun getFixedContextBelowAndroidN(context: Context): Context {
            var c = context
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                c = context.createConfigurationContext(context.resources.configuration)
            }
            return c
        }
    }
}
