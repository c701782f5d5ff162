/*
 * Shows the user's personal-info page in a WebView after the view model fetches an auth code.
 * initView attaches a WebView client, subscribes to view states and then asks the view model for
 * data. A LoadTokenSessionWeb state stores a JavaScript snippet and loads the page URL, built from
 * the region endpoint plus any role info passed in the intent. The snippet runs when each page
 * starts and again when it finishes, writing the client id, auth code, device and language values
 * into the page's bridge env. Error states and WebView errors show the error view, and errorReload
 * hides it and requests a new code.
 */
package com.xd.sdk.account.v2.ui.userdashboard

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebView
import com.xd.sdk.common.R
import com.xd.sdk.common.base.gone
import com.xd.sdk.common.base.visible
import com.xd.sdk.common.entities.RoleInfo
import com.xd.sdk.common.entities.toQueryParameterMap
import com.xd.sdk.common.net.HostManager
import com.xd.sdk.common.net.config.ApiEndpoint
import com.xd.sdk.common.ui.XDWebViewActivity
import com.xd.sdk.common.utils.CurrentSessionDataManager
import com.xd.sdk.common.utils.JsWebViewClientDelegate
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.WebViewConfigImpl
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.DeviceUtils
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.ToastUtils
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import java.util.Locale
import org.json.JSONObject

class UserDashboardActivity : XDWebViewActivity() {
    companion object {
        const val TAG = "UserDashboardActivity"

        private const val URL_PATH = "personal-info"

        /**
         * Role info is optional. When it is null no extra is put, and loadTokenSessionWeb then
         * adds no query parameters.
         */
        fun launchActivity(context: Context, roleInfo: RoleInfo?) {
            val intent = Intent(context, UserDashboardActivity::class.java)
            roleInfo?.let {
                intent.putExtra(EXTRA_ROLE_INFO, it)
            }
            context.startActivity(intent)
        }

        private const val EXTRA_ROLE_INFO = "extra_role_info"
    }

    /**
     * Anonymous WebViewConfigImpl bound to this activity. configure in initView attaches it to the
     * WebView, and its jsDataSubject feeds handleJsCallbackData.
     */
    private val jsDelegate: WebViewConfigImpl by lazy {
        object : WebViewConfigImpl(this) {}
    }

    private val mViewModel by lazy {
        UserDashboardViewModel()
    }

    private val disposable: CompositeDisposable = CompositeDisposable()

    /**
     * Holds the snippet built from the latest auth code. It stays null until the first
     * LoadTokenSessionWeb state, so page callbacks before that inject nothing.
     */
    private var authCodeJs: String? = null

    private fun addViewStateObserver() {
        // View states are rendered on the main thread
        disposable.add(mViewModel.viewStateSubject
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { viewState ->
                when (viewState) {
                    is UserDashboardViewState.Error -> {
                        // A null message from the view model falls back to the generic retry
                        // string.
                        val errorMsg = viewState.errorMsg ?: getString(R.string.tds_network_error_retry)
                        ToastUtils.showShort(this, errorMsg)
                        llErrorView?.visible()
                    }

                    is UserDashboardViewState.LoadTokenSessionWeb -> {
                        // A null auth code becomes an empty string, so the snippet still sets
                        // authCode, to ''.
                        val authCodeJs = generateAuthCodeJs(viewState.authCode.orEmpty())
                        // Stored before the load starts so that onPageStarted and onPageFinished
                        // for that load see it.
                        this.authCodeJs = authCodeJs
                        loadTokenSessionWeb()
                    }

                    is UserDashboardViewState.Loading -> {
                        if (viewState.isLoading) {
                            showLoading(this)
                        } else {
                            LoadingManager.dismissLoading()
                        }
                    }
                }
            })

        disposable.add(jsDelegate.jsDataSubject
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { jsonObj ->
                handleJsCallbackData(jsonObj)
            })
    }

    private fun handleJsCallbackData(jsonObj: JSONObject) {

    }

    private fun loadTokenSessionWeb() {
        // Starts from the region endpoint, with its host possibly replaced, and sets the path to
        // personal-info in place of any path the endpoint had.
        var builder = Uri.parse(
            HostManager.getReplacedHost(
                ApiEndpoint.USER_DASHBOARD.getByRegionType()
            )
        )
            .buildUpon()
            .path(URL_PATH)

        // Role info, if passed in, is forwarded as query parameters
        intent.getParcelableExtra<RoleInfo?>(EXTRA_ROLE_INFO)?.let {
            val queryParameterMap = it.toQueryParameterMap()

            // The map may be null, and then no parameters are added. Otherwise each entry appends
            // one key=value pair to the query.
            queryParameterMap?.forEach { (key, value) ->
                builder = builder.appendQueryParameter(key, value)
            }
        }

        val targetUrl = builder.build().toString()
        // The full URL is logged only when debug logging is on.
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("loadTokenSessionWeb: targetUrl = $targetUrl")
        }
        webView?.loadUrl(targetUrl)
    }

    private fun generateAuthCodeJs(authCode: String): String {
        // The javascript: URL runs a self-invoking function that assigns each value to
        // window._xd_jsbridge.env. Values are placed between single quotes exactly as they are.
        return """javascript:;(function (window) {
  window._xd_jsbridge.env.clientId = '${XDConfigManager.getInstance().xdClientId}';
  window._xd_jsbridge.env.authCode = '${authCode}';
  window._xd_jsbridge.env.platform = 'Android';
  window._xd_jsbridge.env.deviceId = '${CurrentSessionDataManager.getInstance().guestUniqueID}';
  window._xd_jsbridge.env.os = 'Android';
  window._xd_jsbridge.env.appVersion = '${DeviceUtils.getPackageVersion(this)}';
  window._xd_jsbridge.env.language = '${Locale.getDefault().language}';
  window._xd_jsbridge.env.sdkLang = '${Res.getLang()}';
  window._xd_jsbridge.env.sdkVer = '7.7.3';
})(window);"""
    }

    override fun initView() {
        super.initView()
        webView?.let {
            jsDelegate.configure(it, object : JsWebViewClientDelegate() {
                // Reset at every page start and set by onReceivedError, so onPageFinished hides
                // the error view only for loads that reported no error.
                private var hasError = false

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    showLoading(this@UserDashboardActivity)
                    hasError = false

                    // Injects the env values as the page starts. onPageFinished injects them again
                    // once the page has loaded.
                    authCodeJs?.let { js ->
                        view?.evaluateJavascript(js) {
                            XDLogger.i("evaluate value: $it")
                        }
                    }
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    LoadingManager.dismissLoading()
                    if (!hasError) llErrorView?.gone()

                    // Loading the javascript: URL runs the same snippet in the finished page.
                    authCodeJs?.let { view?.loadUrl(it) }
                }

                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    hasError = true
                    LoadingManager.dismissLoading()
                    llErrorView?.visible()
                }
            })
        }

        // Subscribing before the first LoadData lets the states that request emits reach this
        // activity.
        addViewStateObserver()

        mViewModel.onAction(UserDashboardAction.LoadData)
    }

    /**
     * Retry hides the error view and asks for a fresh auth code, which reloads the page through
     * LoadTokenSessionWeb.
     */
    override fun errorReload() {
        llErrorView?.gone()
        mViewModel.onAction(UserDashboardAction.LoadData)
    }

    /**
     * Clearing both composites cancels pending code requests and the state and JS subscriptions,
     * so their callbacks no longer run after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
        disposable.clear()
    }
}
