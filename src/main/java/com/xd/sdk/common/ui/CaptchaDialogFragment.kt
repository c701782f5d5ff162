/*
 * Shows a web captcha page in a dialog and reports its outcome to a listener. initView wires the
 * views, subscribes to messages the page posts through the JS delegate, loads a captcha URL built
 * from the scene argument and session and device values, and hides the close icon behind a 3 s
 * fallback timer. handleJSCallbackData dispatches each message by name. A finished load hides the
 * loading and error views, close-button messages toggle the icon, and success passes the page data
 * on and dismisses. A back press reports a CancellationException, a load error shows a
 * tap-to-retry view, and onDestroy disposes the timer and subscriptions.
 */
package com.xd.sdk.common.ui

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.xd.sdk.common.R
import com.xd.sdk.common.base.gone
import com.xd.sdk.common.base.visible
import com.xd.sdk.common.net.HostManager
import com.xd.sdk.common.net.config.ApiEndpoint
import com.xd.sdk.common.utils.CurrentSessionDataManager
import com.xd.sdk.common.utils.JsWebViewClientDelegate
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.WebViewConfigImpl
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.common.widget.TDSWebView
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.sdk.core.utils.DeviceUtils
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * 游戏内验证码弹窗
 */
class CaptchaDialogFragment : BaseDialogFragment() {

    /**
     * Gets Result.success with the page's data string on success, or Result.failure with a
     * CancellationException on a back press.
     */
    interface ICaptchaResultListener {
        fun onCaptchaResult(captcha: Result<Any>)
    }

    companion object {
        const val TAG = "CaptchaDialogFragment"

        /**
         * Replaces any path already on captchaHost.
         */
        private const val URL_PATH = "captcha" // 页面路由路径

        private const val ACTION_LOADED = "action_loaded" // 页面是否加载完毕
        private const val ACTION_HANDLE_CLOSE_BTN = "action_handleCloseButton" // 处理右侧关闭按钮
        /**
         * Sent by the local fallback timer, so the timeout goes through the same dispatch as
         * messages from the page.
         */
        private const val CUSTOMER_ACTION_HANDLE_CLOSE_BTN_FALLBACK =
            "action_handleCloseButtonFallback" // 处理右侧关闭按钮
        private const val ACTION_CAPTCHA_SUCCESS = "action_captchaSuccess" // 处理人机交互状态

        /**
         * The scene travels in the fragment arguments, while the listener is set directly on this
         * instance.
         */
        fun newInstance(captchaScene: String, onCaptchaResultListener: ICaptchaResultListener) =
            CaptchaDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("captchaScene", captchaScene)
                }
                this.onCaptchaResultListener = onCaptchaResultListener
            }
    }

    private var webView: TDSWebView? = null
    private var ivClose: ImageView? = null
    private var llErrorView: LinearLayout? = null
    private var tvErrorTips: TextView? = null

    private val disposable = CompositeDisposable()
    private var onCaptchaResultListener: ICaptchaResultListener? = null
    private var captchaScene: String? = null

    /**
     * 处理返回按钮延时未接收到回调，超时兜底方法
     */
    private val handleCloseBtnFallbackObservable: Observable<JSONObject> by lazy {
        Observable.just(JSONObject().also {
            it.put("name", CUSTOMER_ACTION_HANDLE_CLOSE_BTN_FALLBACK)
            it.put("data", JSONObject(mapOf("isShow" to true)))
        })
    }

    /**
     * Holds at most one pending timer, because handleCloseButton disposes the previous one before
     * it starts another.
     */
    private var handleCloseBtnDisposable: Disposable? = null

    override fun getLayoutResId() = R.layout.dialog_captcha

    override fun initView(view: View) {
        webView = view.findViewById(R.id.web_container)

        // Dismisses directly; the result listener is not called from this button.
        ivClose = view.findViewById<ImageView>(R.id.iv_close)?.apply {
            setOnClickListener {
                dismissAllowingStateLoss()
            }
        }

        // Retry: shows loading and reloads the page. The error view is hidden again only when the
        // page reports ACTION_LOADED.
        llErrorView = view.findViewById<LinearLayout?>(R.id.ll_error_view)?.apply {
            setOnClickListener {
                showLoading(activity)
                loadCaptcha()
            }
        }

        tvErrorTips = view.findViewById<TextView?>(R.id.tv_error_tips)?.apply {
            text = Res.getStringValue(activity, "tds_network_error_retry")
        }

        webView?.apply {
            // A colour value of 0 is fully transparent.
            setBackgroundColor(0)
            jsDelegate.configure(this, object : JsWebViewClientDelegate() {

                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    // Replaces the failed page with a blank one under the error view. Loading is
                    // dismissed here because ACTION_LOADED will not arrive for this load.
                    view?.loadUrl("about:blank")
                    llErrorView?.visible()
                    LoadingManager.dismissLoading()
                }
            })
        }

        // Subscribing before loadCaptcha means the observer is already attached when the page
        // starts posting messages.
        addObserver()

        loadCaptcha()

        // 默认先关闭右上角按钮，3s后延时加载按钮
        handleCloseButton(false, 3000)
    }

    /**
     * The WebView is destroyed and cleared, then the pending timer and JS subscriptions are
     * disposed, so no later callback touches this fragment's views.
     */
    override fun onDestroy() {
        webView?.destroy()
        webView = null
        super.onDestroy()
        handleCloseBtnDisposable?.dispose()
        disposable.clear()
    }

    /**
     * Created on first access, which is the configure call in initView.
     */
    private val jsDelegate: WebViewConfigImpl by lazy {
        CaptchaJsDelegate(this)
    }


    /**
     * Recomputed on every access: the region-specific login endpoint after host replacement.
     */
    private val captchaHost: String
        get() = HostManager.getReplacedHost(ApiEndpoint.LOGIN.getByRegionType())

    private fun loadCaptcha() {
        // Read from the arguments once and kept in the field, so retries reuse it.
        if (captchaScene == null) {
            captchaScene = arguments?.getString("captchaScene")
        }
        // Any failure, such as a missing service or method or a non-String result, gives an empty
        // string, so the URL is still built.
        var eventSessionId = try {
            IscServiceManager.getService("XDAccount").getMethod("getLoginLoggerEventSessionId")
                .call() as String
        } catch (e: Throwable) {
            ""
        }

        // For example: "<host>/captcha?scene=<scene>&clientId=<id>&platform=Android&...". A null
        // scene becomes an empty "scene=" value.
        val loadUri = Uri.parse(captchaHost)
            .buildUpon()
            .path(URL_PATH)
            .appendQueryParameter("scene", captchaScene ?: "")
            .appendQueryParameter("clientId", XDConfigManager.getInstance().getXDClientId())
            .appendQueryParameter("platform", "Android")
            .appendQueryParameter("eventSessionId", eventSessionId)
            .appendQueryParameter(
                "deviceId",
                CurrentSessionDataManager.getInstance().getGuestUniqueID()
            )
            .appendQueryParameter("os", "Android")
            .appendQueryParameter("appVersion", DeviceUtils.getPackageVersion(activity))
            .appendQueryParameter("language", Locale.getDefault().language)
            .appendQueryParameter("sdkLang", Res.getLang())
            .appendQueryParameter("sdkVer", "7.7.3")
            .build()

        showLoading(activity)

        val targetUrl = loadUri.toString()
        // The URL carries client and device ids, so it is logged only when debug logging is on.
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("loadCaptchaView: targetUrl: $targetUrl")
        }

        webView?.loadUrl(targetUrl)
    }

    private fun handleJSCallbackData(jsonObj: JSONObject?) {
        // A null message, or one with no name, matches no action and falls through to else.
        when (jsonObj?.optString("name")) {
            ACTION_LOADED -> {
                LoadingManager.dismissLoading()
                llErrorView?.gone()
            }
            // A missing isShow defaults to true and a missing duration to 3000 ms. The duration is
            // used only when isShow is false.
            ACTION_HANDLE_CLOSE_BTN -> {
                jsonObj?.optJSONObject("data")?.let {
                    val isShow = it.optBoolean("isShow", true)
                    val duration = it.optLong("duration", 3000L)
                    handleCloseButton(isShow, duration)
                } ?: XDLogger.e("handle close button parse jsonStr error: data is null.")
            }
            // Handled the same way as the page's message. The fallback carries isShow true, so it
            // only shows the icon.
            CUSTOMER_ACTION_HANDLE_CLOSE_BTN_FALLBACK -> {
                jsonObj?.optJSONObject("data")?.let {
                    val isShow = it.optBoolean("isShow", true)
                    val duration = it.optLong("duration", 3000L)
                    handleCloseButton(isShow, duration)
                } ?: XDLogger.e("handle close button parse jsonStr error: data is null.")
            }
            ACTION_CAPTCHA_SUCCESS -> {
                // optString gives "" when data is absent and converts non-string values to text.
                val data = jsonObj?.optString("data") ?: ""
                onCaptchaResultListener?.onCaptchaResult(Result.success(data))
                dismissAllowingStateLoss()
            }
            else -> {
                return
            }
        }
    }

    /**
     * Messages are handled on the main thread because the handlers touch views and dismiss the
     * dialog.
     */
    private fun addObserver() {
        disposable.add(
            jsDelegate.jsDataSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { jsObj ->
                    handleJSCallbackData(jsObj)
                }
        )
    }

    private fun handleCloseButton(isShow: Boolean, duration: Long) {
        // Cancelling first lets the latest request win. A show request also cancels any pending
        // fallback.
        handleCloseBtnDisposable?.dispose()
        if (isShow) {
            ivClose?.visible()
        } else {
            ivClose?.gone()

            // For example, handleCloseButton(false, 3000) hides the icon now. After 3000 ms, the
            // fallback message runs handleCloseButton(true, 3000) on the main thread and shows it.
            handleCloseBtnDisposable = handleCloseBtnFallbackObservable
                .delay(duration, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { jsObj ->
                    handleJSCallbackData(jsObj)
                }
        }
    }

    override fun onDialogBackPressed() {
        // The failure is reported before the base class handles the back press.
        onCaptchaResultListener?.onCaptchaResult(Result.failure(CancellationException("User cancel the captcha dialog.")))
        super.onDialogBackPressed()
    }

}
