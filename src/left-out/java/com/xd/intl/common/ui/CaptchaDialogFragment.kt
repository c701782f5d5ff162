/*
 * Shows a web captcha in a dialog and returns its outcome through an ICaptchaResultListener.
 * initView wires the views and the web client, subscribes to messages the page sends through
 * jsDelegate, and then loads a captcha URL built from the region host, the scene, and client,
 * session and device data. handleJSCallbackData routes page messages by name. A success message
 * passes the token back and dismisses the dialog, a loaded message clears the loading toast and
 * the error view, and close-button messages drive a timer that reveals the close button after a
 * delay. A load error swaps in a retry view, and the back key reports a cancellation.
 */
package com.xd.intl.common.ui

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.xd.intl.common.R
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.base.gone
import com.xd.intl.common.base.visible
import com.xd.intl.common.net.HostManager
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.CurrentSessionDataManager
import com.xd.intl.common.utils.DeviceUtils
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.JsWebViewClientDelegate
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.WebViewConfigImpl
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.TDSToastManager
import com.xd.intl.common.widget.TDSWebView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

import org.json.JSONObject

class CaptchaDialogFragment : BaseDialogFragment() {

    companion object {
        const val TAG = "CaptchaDialogFragment"

        private const val URL_PATH = "captcha"
        private const val ACTION_CAPTCHA_SUCCESS = "action_captchaSuccess"
        private const val ACTION_HANDLE_CLOSE_BTN = "action_handleCloseButton"
        private const val CUSTOMER_ACTION_HANDLE_CLOSE_BTN_FALLBACK =
            "action_handleCloseButtonFallback"
        private const val ACTION_LOADED = "action_loaded"

        /**
         * The scene goes into arguments and is read back by loadCaptcha; the listener is kept only
         * in a field.
         */
        fun newInstance(
            captchaScene: String,
            onCaptchaResultListener: ICaptchaResultListener
        ): CaptchaDialogFragment {
            return CaptchaDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("captchaScene", captchaScene)
                }
                this.onCaptchaResultListener = onCaptchaResultListener
            }
        }
    }

    fun interface ICaptchaResultListener {
        /**
         * Success carries the page's token string; failure carries a CancellationException when
         * the user presses back.
         */
        fun onCaptchaResult(result: kotlin.Result<Any>)
    }

    private var webView: TDSWebView? = null

    private var ivClose: ImageView? = null

    private var llErrorView: LinearLayout? = null

    private var tvErrorTips: TextView? = null

    private var captchaScene: String? = null

    private var onCaptchaResultListener: ICaptchaResultListener? = null

    /**
     * The pending delayed fallback, held so that each handleCloseButton call can cancel the
     * previous timer.
     */
    private var handleCloseBtnDisposable: Disposable? = null

    /**
     * Built once and reused. It is a synthetic message named like a page message that asks to show
     * the close button, so its delayed emission goes through handleJSCallbackData like a real
     * message.
     */
    private val handleCloseBtnFallbackObservable: Observable<JSONObject> by lazy {
        val jsonObject = JSONObject()
        jsonObject.put("name", CUSTOMER_ACTION_HANDLE_CLOSE_BTN_FALLBACK)
        val data = JSONObject()
        data.put("isShow", true)
        jsonObject.put("data", data)

        Observable.just(jsonObject)
    }

    private val jsDelegate: WebViewConfigImpl by lazy { object : WebViewConfigImpl() {} }
    private val disposable: CompositeDisposable = CompositeDisposable()

    /**
     * Messages are handled on the main thread because the handler changes views; the subscription
     * lives in disposable and is cleared in onDestroy.
     */
    private fun addObserver() {
        disposable.add(
            jsDelegate.jsDataSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { jsObj -> handleJSCallbackData(jsObj) }
        )
    }

    private fun getCaptchaHost(): String {
        return HostManager.getReplacedHost(
            if (XDConfigManager.getInstance().isRegionTypeCN())
                "https://login.sdk-cn.example"
            else
                "https://login.sdk-global.example"
        )
    }

    /**
     * Example: initView calls this with isShow false and 3000. The button is hidden, and after
     * 3000 ms the fallback arrives with isShow true, which cancels the finished timer and shows
     * the button. A page message with isShow false and 5000 restarts the timer, hiding the button
     * for 5 s.
     */
    private fun handleCloseButton(isShow: Boolean, duration: Long) {
        handleCloseBtnDisposable?.dispose()

        if (isShow) {
            ivClose?.visible()
            return
        }
        ivClose?.gone()

        handleCloseBtnDisposable = handleCloseBtnFallbackObservable
            .delay(duration, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { jsObj -> handleJSCallbackData(jsObj) }
    }

    /**
     * 处理JS回调
     * */
    private fun handleJSCallbackData(jsonObject: JSONObject?) {
        // A message with a missing or unknown name matches no branch and is ignored.
        jsonObject?.optString("name")?.let { nameValue ->
            when (nameValue) {
                CUSTOMER_ACTION_HANDLE_CLOSE_BTN_FALLBACK,
                ACTION_HANDLE_CLOSE_BTN -> {
                    // A missing isShow defaults to true and a missing duration to 3000 ms, so an
                    // empty data object just shows the button.
                    val dataObject: JSONObject? = jsonObject.optJSONObject("data")
                    dataObject?.let { obj ->
                        handleCloseButton(
                            isShow = obj.optBoolean("isShow", true),
                            duration = obj.optLong("duration", 3000L)
                        )
                    } ?: XDLogger.e("handle close button parse jsonStr error: data is null.")
                }

                ACTION_CAPTCHA_SUCCESS -> {
                    // The data field is read as a string and passed to the listener before the
                    // dialog closes.
                    val token = jsonObject.optString("data") ?: ""
                    onCaptchaResultListener?.onCaptchaResult(Result.success(token))
                    dismissAllowingStateLoss()
                }

                ACTION_LOADED -> {
                    TDSToastManager.instance().dismiss()
                    llErrorView?.gone()
                }
            }
        }
    }

    private fun loadCaptcha() {
        // Read from arguments only once; a missing scene is sent as an empty scene parameter.
        if (captchaScene == null)
            captchaScene = arguments?.getString("captchaScene")

        val uri = Uri.parse(getCaptchaHost()).buildUpon()
            .path(URL_PATH)
            .appendQueryParameter("scene", captchaScene ?: "")
            .appendQueryParameter("clientId", XDConfigManager.getInstance().getXDClientId())
            .appendQueryParameter("platform", "Android")
            .appendQueryParameter("eventSessionId", LoginLogger.getInstance().eventSessionId)
            .appendQueryParameter("deviceId", CurrentSessionDataManager.getInstance().guestUniqueID)
            .appendQueryParameter("os", "Android")
            .appendQueryParameter("appVersion", DeviceUtils.getPackageVersion(activity))
            .appendQueryParameter("language", Locale.getDefault().language)
            .appendQueryParameter("sdkLang", Res.getLang())
            .appendQueryParameter("sdkVer", "6.28.2")
            .build()

        // This loading toast is dismissed either by the loaded message or by onReceivedError.
        TDSToastManager.instance().showLoading(activity)

        val targetUrl = uri.toString()
        if (EnvHelper.isLogDebuggable())
            XDLogger.d("loadCaptchaView: targetUrl: $targetUrl")

        webView?.loadUrl(targetUrl)
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_captcha
    }

    override fun initView(view: View) {
        webView = view.findViewById(R.id.web_container)
        ivClose = view.findViewById(R.id.iv_close)
        ivClose?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        llErrorView = view.findViewById(R.id.ll_error_view)
        // Tapping the error view retries the whole load; the view is hidden again only when the
        // page reports it has loaded.
        llErrorView?.setOnClickListener {
            TDSToastManager.instance().showLoading(activity)
            loadCaptcha()
        }
        tvErrorTips = view.findViewById(R.id.tv_error_tips)
        tvErrorTips?.text = Res.getStringValue(activity, "tds_network_error_retry")

        // A zero colour makes the web view transparent, so the dialog layout shows behind the
        // page.
        webView?.let { webView ->
            webView.setBackgroundColor(0)
            jsDelegate.configure(
                webView,
                object : JsWebViewClientDelegate() {
                    override fun onReceivedError(
                        errorView: WebView?,
                        errorCode: Int,
                        description: String?,
                        failingUrl: String?
                    ) {
                        super.onReceivedError(errorView, errorCode, description, failingUrl)
                        // Replaces the browser's own error page with a blank page so that only the
                        // retry view is seen.
                        errorView?.loadUrl("about:blank")
                        llErrorView?.visible()
                        TDSToastManager.instance().dismiss()
                    }
                }
            )
        }

        // Subscribing before loadCaptcha puts the handler in place before the page can send
        // messages.
        addObserver()
        loadCaptcha()

        // The close button starts hidden; unless the page says otherwise, the fallback shows it
        // after 3000 ms.
        handleCloseButton(
            isShow = false,
            duration = 3000L
        )
    }

    override fun onDestroy() {
        webView?.destroy()
        webView = null

        super.onDestroy()
        // Stops any pending fallback timer and the page subscription so that neither reaches views
        // after destroy.
        handleCloseBtnDisposable?.dispose()
        disposable.clear()
    }

    override fun onDialogBackPressed() {
        // Only the back key reports a failure here; the close button dismisses the dialog without
        // calling the listener.
        onCaptchaResultListener?.onCaptchaResult(
            Result.failure(CancellationException("User cancel the captcha dialog."))
        )
        super.onDialogBackPressed()
    }
}
