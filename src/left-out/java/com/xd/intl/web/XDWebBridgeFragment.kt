/*
 * Hosts a full-screen dialog WebView that loads a URL from its arguments and lets the page control
 * native UI through bridge calls. initView finds the views, wires page and chrome client
 * delegates, then runs handlerParams, which applies the URL's xd* query parameters before loading.
 * fitsWindowStyle then hides the system bars and pads the title bar by the window insets. Later,
 * providerJsBridgeData routes named bridge calls to the same close-button, navigation and
 * background handlers used at start-up. Load state lives in isReceivedError and the loading toast,
 * and file picking keeps a pending callback that onActivityResult completes and clears.
 */
package com.xd.intl.web

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

import com.google.gson.reflect.TypeToken
import com.xd.intl.common.R
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.base.gone
import com.xd.intl.common.base.invisible
import com.xd.intl.common.base.visible
import com.xd.intl.common.callback.WebActionCallback
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.TDSToastManager
import com.xd.intl.web.bean.WebParams
import com.xd.intl.web.bridge.IWebViewController
import com.xd.intl.web.function.UiWebFunction
import com.xd.intl.web.kit.ColorUtil
import com.xd.intl.web.kit.XDWebChromeClientDelegate
import com.xd.intl.web.kit.XDWebViewClientDelegate

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.json.JSONObject

/**
 * WebView 提供者
 */
class XDWebBridgeFragment : BaseDialogFragment(), IWebViewController {

    /**
     * Root layout whose background is set from the xdBgColor parameter or the backgroundColor
     * bridge call.
     */
    private var rlRootLayout: RelativeLayout? = null

    /**
     * Navigation view; hiding it uses gone so it frees its space, unlike the back button and
     * title.
     */
    private var vNav: View? = null

    private var webView: XDBridgeWebView? = null

    private var titleBar: LinearLayout? = null
    private var tvInTitle: TextView? = null
    private var ivInTitleBack: ImageButton? = null
    private var ivInTitleClose: ImageButton? = null

    private var flContentContainer: FrameLayout? = null
    private var llErrorView: LinearLayout? = null
    /**
     * Set by onReceivedError and cleared at each page start; onPageFinished reads it to choose
     * between the error view and the WebView.
     */
    private var isReceivedError = false

    /**
     * Read only by showLoading; taken from xdLoading, which defaults to true.
     */
    private var loadingEnable = false

    /**
     * Receives action 0 when the page closes and action 1 for gameMessage; set by newInstance.
     */
    private var webActionCallback: WebActionCallback? = null

    /** 通过 JS Bridge 显示隐藏关闭按钮，默认延迟 duration 再显示关闭按钮 */
    private var handleCloseBtnDisposable: Disposable? = null
    /**
     * One-shot source emitting {"visible": true}; handlerCloseButtonAction delays it to bring the
     * close button back after a timeout.
     */
    private val handleCloseBtnFallbackObservable: Observable<JSONObject> by lazy {
        val jsonObject = JSONObject()
        jsonObject.put("visible", true) // 默认打开有关闭按钮
        return@lazy Observable.just(jsonObject)
    }

    /**
     * Pending chooser callback from handleWebFileChooser, answered and cleared in
     * onActivityResult.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /** titlebar 的原始 padding ，没添加额外的 padding 之前*/
    private val titleBarOriginPaddingArray: IntArray by lazy { IntArray(4) { -1 } }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_bridge_web
    }

    /**
     * Views are looked up before handlerParams runs, because the URL handlers write to the root
     * layout, close button and title views.
     */
    override fun initView(view: View) {
        rlRootLayout = view.findViewById(R.id.rl_root_container)
        vNav = view.findViewById(R.id.v_nav)

        titleBar = view.findViewById(R.id.title_bar)
        tvInTitle = titleBar?.findViewById(R.id.tv_title)
        ivInTitleBack = titleBar?.findViewById<ImageButton?>(R.id.iv_back)?.apply {
            setOnClickListener { onDialogBackPressed() }
        }
        ivInTitleClose = titleBar?.findViewById<ImageButton?>(R.id.iv_close)?.apply {
            setOnClickListener { dismissWithCallback() }
        }

        flContentContainer = view.findViewById(R.id.fl_content_container)
        llErrorView = view.findViewById<LinearLayout>(R.id.ll_error_view).apply {
            setOnClickListener { errorReload() }
        }
        view.findViewById<TextView>(R.id.tv_error_tips)?.text = getLocalizedString(R.string.tds_loading_error_retry)
        // A transparent WebView lets the root layout's color show through pages without their own
        // background.
        webView = view.findViewById<XDBridgeWebView>(R.id.containerWebView)?.apply {
            setBackgroundColor(Color.TRANSPARENT)
            setWebViewController(this@XDWebBridgeFragment)
            activity?.let {
                attachActivity(it)
            }
            setWebViewClientDelegate(object : XDWebViewClientDelegate() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // Each page start clears the error flag, so a reload after a failure can show
                    // the WebView again.
                    isReceivedError = false
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    // onPageFinished also fires after a failed load, so the flag set in
                    // onReceivedError keeps the error view up instead of revealing the failed
                    // page.
                    super.onPageFinished(view, url)
                    hideLoading()
                    if (isReceivedError) {
                        showErrorView()
                    } else {
                        hideErrorView()
                    }
                }

                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    hideLoading()
                    isReceivedError = true
                    showErrorView()
                }
            })
            setWebChromeClientDelegate(object : XDWebChromeClientDelegate() {
                override fun onShowFileChooser(
                    webView: WebView?,
                    filePathCallback: ValueCallback<Array<Uri>>?,
                    fileChooserParams: WebChromeClient.FileChooserParams?
                ): Boolean {
                    return handleWebFileChooser(webView, filePathCallback, fileChooserParams)
                }
            })
        }

        // 处理配置
        handlerParams()

        fitsWindowStyle()
    }

    private fun handlerParams() {
        // A missing url skips loading, but a functionName is still sent to the page.
        arguments?.run {
            getString(URL)?.also {
                // These returns leave handlerParams itself because also is inline, so an invalid
                // URL dismisses with action 0 and skips the functionName call too.
                if (!URLUtil.isValidUrl(it)) {
                    XDLogger.w("invalid url: $it")
                    dismissWithCallback()
                    return
                }
                val parsedUri = try {
                    Uri.parse(it)
                } catch (e: Throwable) {
                    XDLogger.w("parse url error: ${e.message}")
                    dismissWithCallback()
                    return
                }
                // URL parameters are applied before loadUrl, so color, close button and navigation
                // are in place while the page loads.
                handleUrlParams(parsedUri)
                showLoading()
                webView?.loadUrl(it)
            }
            getString(FUNCTION_NAME)?.also {
                // DATA holds webParams.data serialized by GsonUtils in newInstance and is passed
                // on as the handler's payload string.
                webView?.callHandler(it, getString(DATA), null)
            }
        }
    }

    /** 处理URL参数 */
    private fun handleUrlParams(uri: Uri) {
        // A bad color string is only logged; the remaining parameters are still applied.
        runCatching {
            // 处理背景颜色
            val colorRgb = uri.getQueryParameter("xdBgColor") ?: "F2F2F2"
            // With no xdBgColor, the default F2F2F2 goes through ColorUtil and then
            // Color.parseColor.
            val colorRgba = ColorUtil.colorString2RgbaFormat(colorRgb)
            rlRootLayout?.setBackgroundColor(Color.parseColor(colorRgba))
        }.onFailure {
            XDLogger.w("handleUrlParams error: ${it.message}")
        }

        JSONObject().run { // 处理关闭按钮
            // This also starts the close-button timer, so xdClose=false hides the button only
            // until the fallback shows it after the default duration.
            put("visible", uri.getBooleanQueryParameter("xdClose", true))
            handlerCloseButtonAction(this)
        }
        loadingEnable = uri.getBooleanQueryParameter("xdLoading", true)
        JSONObject().run { // 处理导航栏
            put("visible", uri.getBooleanQueryParameter("xdNav", true))
            // A missing xdTitle leaves no title key, so handlerNavigationAction's optString sets
            // empty text.
            put("title", uri.getQueryParameter("xdTitle"))
            handlerNavigationAction(this)
        }
    }

    private fun fitsWindowStyle() {
        // 设置沉浸式状态栏
        dialog?.window?.also { window ->
            WindowCompat.getInsetsController(window, window.decorView)?.hide(WindowInsetsCompat.Type.systemBars())
            val attributes = window.attributes
            // Zero dim leaves the area behind the dialog undarkened; the attributes are then
            // written back to the window.
            window.setDimAmount(0f)
            window.attributes = attributes
        }
        // 处理 titlebar 的 padding
        titleBar?.let {
            // Each inset dispatch pads from the stored original padding, so repeated callbacks
            // replace the extra padding rather than stack it.
            ViewCompat.setOnApplyWindowInsetsListener(it) { view, insets ->
                calculateTitleBarHeight()

                // Combining system bars with display cutout keeps the title bar clear of a notch
                // as well as the status bar; the bottom gets no extra padding.
                val safeInsets = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars()
                            or WindowInsetsCompat.Type.displayCutout()
                )
                setTitleBarPadding(
                    safeInsets.left, safeInsets.top, safeInsets.right, 0
                )
                return@setOnApplyWindowInsetsListener insets
            }
        }
    }

    /** 计算 titleBar 的原始 padding */
    private fun calculateTitleBarHeight() {
        // -1 marks "not yet captured", so the padding is read once, on the first inset dispatch,
        // before any inset was added. Example: original top 8 and inset top 24 gives 32 on every
        // dispatch, never 56 on the second.
        if (titleBarOriginPaddingArray[0] == -1) {
            titleBar?.let { titleBar ->
                titleBarOriginPaddingArray[0] = titleBar.paddingLeft
                titleBarOriginPaddingArray[1] = titleBar.paddingTop
                titleBarOriginPaddingArray[2] = titleBar.paddingRight
                titleBarOriginPaddingArray[3] = titleBar.paddingBottom
            }
        }
    }

    /** 设置 TitleBar padding */
    private fun setTitleBarPadding(
        paddingLeft: Int,
        paddingTop: Int,
        paddingRight: Int,
        paddingBottom: Int
    ) {
        // Relies on calculateTitleBarHeight having run first; otherwise each side would start from
        // -1.
        titleBar?.setPadding(
            titleBarOriginPaddingArray[0] + paddingLeft,
            titleBarOriginPaddingArray[1] + paddingTop,
            titleBarOriginPaddingArray[2] + paddingRight,
            titleBarOriginPaddingArray[3] + paddingBottom
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == WEB_FILE_CHOOSER_REQUEST_CODE) {
            // A cancelled or empty result passes null, which ends the WebView chooser with no
            // files; the callback is then cleared so it is answered once.
            if (data != null && resultCode == Activity.RESULT_OK) {
                filePathCallback?.onReceiveValue(getClipDataUris(data).toTypedArray())
            } else {
                filePathCallback?.onReceiveValue(null)
            }
            filePathCallback = null
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onDestroy() {
        webView?.destroy()

        // Disposing stops a pending delayed close-button update from touching views after destroy.
        handleCloseBtnDisposable?.dispose()
        super.onDestroy()

        filePathCallback = null
    }

    override fun onDialogBackPressed() {
        // Back walks WebView history first; only on the first page does it close the dialog with
        // action 0.
        if (webView?.canGoBack() == true) {
            webView?.goBack()
            return
        }
        dismissWithCallback()
    }

    override fun providerJsBridgeData(functionName: String, data: JSONObject) {
        // Function names are compared one by one; unknown names are ignored.
        if (functionName == UiWebFunction.CloseButtonWebFunction.name) {
            handlerCloseButtonAction(data)
            return
        }

        if (functionName == UiWebFunction.NavigationWebFunction.name) {
            handlerNavigationAction(data)
            return
        }

        if (functionName == UiWebFunction.ClosePageWebFunction.name) {
            dismissWithCallback(data)
            return
        }

        if (functionName == UiWebFunction.BackgroundColorWebFunction.name) {
            handlerBackgroundColorAction(data)
            return
        }

        if (functionName == "gameMessage") {
            // gameMessage forwards the bridge data as action 1, converted from JSON to a Map with
            // Gson; the page stays open.
            webActionCallback?.onAction(
                1,
                GsonUtils.getGson().fromJson<Map<*, *>?>(data.toString(), object : TypeToken<Map<String, Any>>() {}.type)
            )
            return
        }
    }

    /** 设置背景颜色 */
    private fun handlerBackgroundColorAction(data: JSONObject) {
        runCatching {
            // optString gives an empty string when backgroundColor is missing; any conversion or
            // parse failure is logged and the color left unchanged.
            val colorRgb = data.optString("backgroundColor")
            val colorRgba = ColorUtil.colorString2RgbaFormat(colorRgb)
            rlRootLayout?.setBackgroundColor(Color.parseColor(colorRgba))
        }.onFailure {
            XDLogger.w("setBackgroundColor error: ${it.message}")
        }
    }

    /** 关闭页面 */
    private fun dismissWithCallback(data: JSONObject? = null) {
        // The callback is told first, with action 0 and the page's data as a Map, or null when
        // closing without data, such as via the close button or back on the first page.
        webActionCallback?.onAction(
            0,
            data?.toString()?.let {
                GsonUtils.getGson().fromJson<Map<*, *>?>(
                    it,
                    object : TypeToken<Map<String, Any>>() {}.type
                )
            })
        // dismissAllowingStateLoss lets the dialog close even after its state has been saved.
        dismissAllowingStateLoss()
    }

    /** 隐藏/展示 关闭按钮 */
    private fun handlerCloseButtonAction(data: JSONObject) {
        // 取消关闭按钮 显示/隐藏 回调
        handleCloseBtnDisposable?.dispose()

        // 解析参数
        val visible = data.optBoolean("visible")
        // Duration is in seconds and falls back to DEFAULT_CLOSE_BUTTON_DURATION when absent.
        val duration = data.optInt("duration", DEFAULT_CLOSE_BUTTON_DURATION).toLong()

        // optBoolean gives false when visible is missing, so such data hides the button.
        if (visible) {
            ivInTitleClose?.visible()
        } else {
            ivInTitleClose?.invisible()
        }

        // After duration seconds the fallback re-enters this method with visible true and no
        // duration, so the button shows and a new default-length timer starts; each call disposes
        // the previous timer first. Example: xdClose=false keeps the button hidden for 3 seconds.
        handleCloseBtnFallbackObservable.delay(duration, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                handlerCloseButtonAction(it)
            }.let {
                handleCloseBtnDisposable = it
            }
    }

    /** 显示/隐藏 导航栏 */
    private fun handlerNavigationAction(data: JSONObject) {
        // Bridge data without a visible key hides the navigation, unlike the URL path, where xdNav
        // defaults to true.
        val visible = data.optBoolean("visible", false)
        if (visible) {
            vNav?.visible()
            ivInTitleBack?.visible()
            tvInTitle?.visible()
        } else {
            vNav?.gone()
            // Back and title use invisible, keeping their layout space, while vNav uses gone.
            ivInTitleBack?.invisible()
            tvInTitle?.invisible()
        }

        val title = data.optString("title")
        tvInTitle?.text = title
    }

    /** 展示加载提示 */
    private fun showLoading() {
        if (loadingEnable) TDSToastManager.instance().showLoading(activity)
    }

    /** 取消展示加载提示 */
    private fun hideLoading() {
        // Dismisses unconditionally, even when loadingEnable was false and nothing was shown.
        TDSToastManager.instance().dismiss()
    }

    /** 展示 WebView 错误界面 */
    private fun showErrorView() {
        llErrorView?.visible()
        webView?.gone()
    }

    /** 展示 WebView  界面 */
    private fun hideErrorView() {
        llErrorView?.gone()
        webView?.visible()
    }

    /** 重新加载 WebView */
    private fun errorReload() {
        // The WebView stays gone here; onPageFinished shows it again only if the reload has no
        // error.
        webView?.reload()
        llErrorView?.gone()
        showLoading()
    }

    override fun setupDialogSize(width: Int, height: Int) {
        // WebView 界面强制铺满全屏，不考虑参数指定的宽高
        super.setupDialogSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * WebView 文件选择
     *
     * @return 是否成功拉起系统文件选择
     */
    private fun handleWebFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        // Stored before launching; if startActivityForResult throws, the error is logged and false
        // is returned.
        this.filePathCallback = filePathCallback
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            putExtra(Intent.EXTRA_MIME_TYPES, fileChooserParams?.acceptTypes ?: "*/*")
            // Multiple selection is allowed only for MODE_OPEN_MULTIPLE; every other mode passes
            // false.
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, fileChooserParams?.mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE)
            type = "*/*"
        }
        return runCatching {
            startActivityForResult(intent, WEB_FILE_CHOOSER_REQUEST_CODE)
            true
        }.getOrElse {
            XDLogger.e("handle file chooser error: ${it.message}")
            false
        }
    }

    /**
     * 收集 WebView 文件选择回调中可能包含的所有 Uri
     *
     * 系统文件选择器可能通过 data、clipData 或两者同时返回结果。
     * 这里先用 [LinkedHashSet] 做一次去重，再统一抽取 ClipData 中的 Uri，
     * 最后按写入顺序返回给 WebView。
     */
    private fun getClipDataUris(intent: Intent): List<Uri> {
        // A linked set keeps insertion order while dropping a URI that appears in both data and
        // clipData. Example: data A with clip items A and B gives [A, B].
        val uriSet = linkedSetOf<Uri>()

        intent.data?.let(uriSet::add)
        val clipData = intent.clipData
        if (clipData == null && uriSet.isEmpty()) return emptyList()

        clipData?.let { clip ->
            for (i in 0 until clip.itemCount) {
                clip.getItemAt(i)?.uri?.let(uriSet::add)
            }
        }

        return uriSet.toList()
    }

    companion object {
        const val TAG = "XDWebBridgeFragment"

        /**
         * Matched in onActivityResult to pick out chooser results from other activity results.
         */
        private const val WEB_FILE_CHOOSER_REQUEST_CODE = 1111

        private const val DEFAULT_CLOSE_BUTTON_DURATION = 3 // seconds

        private const val URL = "url"
        private const val FUNCTION_NAME = "functionName"
        private const val DATA = "data"

        /**
         * Only url, functionName and data go into the arguments; the callback is assigned directly
         * to the new instance's field.
         */
        fun newInstance(webParams: WebParams, callback: WebActionCallback?): XDWebBridgeFragment {
            val fragment = XDWebBridgeFragment()
            val args = Bundle()
            args.putString(URL, webParams.url)
            args.putString(FUNCTION_NAME, webParams.functionName)
            args.putString(DATA, GsonUtils.obj2Json(webParams.data))
            fragment.arguments = args
            fragment.webActionCallback = callback
            return fragment
        }
    }
}
