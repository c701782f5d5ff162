/*
 * Shows the personal-info web page inside the WebView that XDWebViewActivity provides, and hands
 * the page an auth code along with client and device details. On initView it hooks page callbacks
 * into the WebView, subscribes to the view model's states, then asks for data. When an auth code
 * arrives it builds a JavaScript snippet and loads the URL, which carries the role info as query
 * parameters. The page callbacks inject that snippet when a page starts and again when it
 * finishes. They also switch the loading toast and the error view on and off.
 */
package com.xd.intl.account.v2.ui.userdashboard

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebView
import com.xd.intl.account.v2.entity.RoleInfo
import com.xd.intl.account.v2.entity.toQueryParameterMap
import com.xd.intl.common.R
import com.xd.intl.common.base.gone
import com.xd.intl.common.base.visible
import com.xd.intl.common.net.HostManager
import com.xd.intl.common.ui.XDWebViewActivity
import com.xd.intl.common.utils.CurrentSessionDataManager
import com.xd.intl.common.utils.DeviceUtils
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.JsWebViewClientDelegate
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.ToastUtils
import com.xd.intl.common.utils.WebViewConfigImpl
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.TDSToastManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.util.Locale

/**
 * 个人中心页（WebView）
 */
class UserDashboardActivity : XDWebViewActivity() {

	/**
	 * Stays null until a LoadTokenSessionWeb state arrives, and the page callbacks inject the
	 * script only when it is non-null.
	 */
	private var authCodeJs: String? = null
	/**
	 * Built lazily, so it is first created when initView configures the WebView or when
	 * addViewStateObserver reads its jsDataSubject.
	 */
	private val jsDelegate: WebViewConfigImpl by lazy { object : WebViewConfigImpl(this) {} }
	private val mViewModel by lazy { UserDashboardViewModel() }
	/**
	 * Holds the two subscriptions made in addViewStateObserver until onDestroy clears them.
	 */
	private val disposable = CompositeDisposable()

	companion object {
		const val TAG = "UserDashboardActivity"

		private const val URL_PATH = "personal-info"

		private const val EXTRA_ROLE_INFO = "extra_role_info"

		// When roleInfo is null no extra is stored, so loadTokenSessionWeb appends no query
		// parameters.
		fun launchActivity(context: Context, roleInfo: RoleInfo?) {
			context.startActivity(Intent(context, UserDashboardActivity::class.java).apply {
				if (roleInfo != null) {
					putExtra(EXTRA_ROLE_INFO, roleInfo)
				}
			})
		}
	}

	/**
	 * Both streams are delivered on the main thread, because their handlers touch views and the
	 * toast manager.
	 */
	private fun addViewStateObserver() {
		disposable.add(mViewModel.viewStateSubject
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe {
				when (it) {
					is UserDashboardViewState.Loading -> {
						if (it.isLoading) {
							TDSToastManager.instance().showLoading(this)
						} else {
							TDSToastManager.instance().dismiss()
						}
					}

					is UserDashboardViewState.LoadTokenSessionWeb -> {
						// A null code becomes an empty string, so the page still loads with
						// authCode set to ''.
						authCodeJs = generateAuthCodeJs(it.authCode.orEmpty())
						loadTokenSessionWeb()
					}

					is UserDashboardViewState.Error -> {
						// A null error message falls back to the generic retry string, and the
						// shown error view lets the user trigger errorReload.
						val msg = it.errorMsg ?: getString(R.string.tds_network_error_retry)
						ToastUtils.showShort(this, msg)
						llErrorView?.visible()
					}
				}
			})
		disposable.add(jsDelegate.jsDataSubject
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe {
				handleJsCallbackData(it)
			})
	}

	private fun handleJsCallbackData(jsonObj: JSONObject) {
		// JS 回调数据暂不处理
	}

	/**
	 * Returns a javascript: URL wrapping a self-invoking function that assigns each field of
	 * window._xd_jsbridge.env, with the values inserted directly into single-quoted literals.
	 */
	private fun generateAuthCodeJs(authCode: String): String {
		return """javascript:;(function (window) {
  window._xd_jsbridge.env.clientId = '${XDConfigManager.getInstance().xDClientId}';
  window._xd_jsbridge.env.authCode = '${authCode}';
  window._xd_jsbridge.env.platform = 'Android';
  window._xd_jsbridge.env.deviceId = '${CurrentSessionDataManager.getInstance().guestUniqueID}';
  window._xd_jsbridge.env.os = 'Android';
  window._xd_jsbridge.env.appVersion = '${DeviceUtils.getPackageVersion(this)}';
  window._xd_jsbridge.env.language = '${Locale.getDefault().language}';
  window._xd_jsbridge.env.sdkLang = '${Res.lang}';
  window._xd_jsbridge.env.sdkVer = '6.28.2';
})(window);"""
	}

	private fun loadTokenSessionWeb() {
		// The host first goes through HostManager.getReplacedHost, and path() replaces any path it
		// has with URL_PATH.
		val uri = Uri.parse(HostManager.getReplacedHost("https://accounts.company.example"))
		val builder = uri.buildUpon().path(URL_PATH)

		val roleInfo = intent.getParcelableExtra<RoleInfo>(EXTRA_ROLE_INFO)
		if (roleInfo != null) {
			// Each map entry is appended and encoded by Uri.Builder; for example {a=1} gives
			// .../personal-info?a=1, and a null map appends nothing.
			roleInfo.toQueryParameterMap()?.forEach { entry ->
				builder.appendQueryParameter(entry.key, entry.value)
			}
		}

		val targetUrl = builder.build().toString()
		// The full URL, including role parameters, is logged only when EnvHelper reports
		// debuggable logging.
		if (EnvHelper.isLogDebuggable()) {
			XDLogger.d("loadTokenSessionWeb: targetUrl = $targetUrl")
		}
		webView?.loadUrl(targetUrl)
	}

	/**
	 * Hides the error view and asks the view model for a new auth code, which leads to a reload of
	 * the page.
	 */
	override fun errorReload() {
		llErrorView?.gone()
		mViewModel.onAction(UserDashboardAction.LoadData)
	}

	override fun initView() {
		super.initView()
		// If webView is null no client is configured, but the state observer and data request
		// below still run.
		webView?.let { w ->
			jsDelegate.configure(w, object : JsWebViewClientDelegate() {
				private var hasError = false

				override fun onPageFinished(view: WebView?, url: String?) {
					super.onPageFinished(view, url)
					TDSToastManager.instance().dismiss()
					if (!hasError) llErrorView?.gone()
					// Runs the env script as a javascript: URL once the page has loaded.
					authCodeJs?.let {
						view?.loadUrl(it)
					}
				}

				override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
					super.onPageStarted(view, url, favicon)
					TDSToastManager.instance().showLoading(this@UserDashboardActivity)
					hasError = false
					// Also runs the script as the page starts, and only logs the result.
					authCodeJs?.let { js ->
						view?.evaluateJavascript(js) { value ->
							XDLogger.i("evaluate value: $value")
						}
					}
				}

				override fun onReceivedError(
					view: WebView?,
					errorCode: Int,
					description: String?,
					failingUrl: String?
				) {
					// Clears the loading toast and shows the error view so the user can retry
					// through errorReload.
					super.onReceivedError(view, errorCode, description, failingUrl)
					hasError = true
					TDSToastManager.instance().dismiss()
					llErrorView?.visible()
				}
			})
		}
		// The observer is attached before LoadData is sent.
		addViewStateObserver()
		mViewModel.onAction(UserDashboardAction.LoadData)
	}

	override fun onDestroy() {
		super.onDestroy()
		// Cancels the view model's pending action subscriptions along with this activity's own.
		mViewModel.clear()
		disposable.clear()
	}
}
