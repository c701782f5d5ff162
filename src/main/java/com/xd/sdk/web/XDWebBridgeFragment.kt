/*
 * Hosts a bridged WebView in a full-screen dialog, loads a URL taken from the fragment arguments,
 * and lets the page control the close button, navigation bar, background color and dismissal
 * through bridge calls, while also serving the page's file-picker requests. newInstance stores the
 * URL, function name and data in arguments and keeps the callback in a field; initView binds the
 * views and installs the client delegates, then handlerParams applies the URL query parameters and
 * starts the load. Page-load events share the isReceivedError flag to choose between the error
 * view and the content. The close button has a timed fallback that forces it visible, re-armed on
 * every handlerCloseButtonAction call. A pending file-chooser callback lives in filePathCallback
 * until onActivityResult answers it; it is answered with null before being replaced and when the
 * fragment is destroyed.
 */
package com.xd.sdk.web

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient.FileChooserParams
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
import com.xd.sdk.common.R
import com.xd.sdk.common.base.gone
import com.xd.sdk.common.base.invisible
import com.xd.sdk.common.base.visible
import com.xd.sdk.common.callback.WebActionCallback
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.web.bean.WebParams
import com.xd.sdk.web.bridge.IWebViewContainer
import com.xd.sdk.web.function.UiWebFunction
import com.xd.sdk.web.kit.ColorUtil
import com.xd.sdk.web.kit.XDWebChromeClientDelegate
import com.xd.sdk.web.kit.XDWebViewClientDelegate
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class XDWebBridgeFragment : BaseDialogFragment(), IWebViewContainer {
    /**
     * Pending delayed fallback for the close button; it is disposed before each re-arm, when the
     * error view appears, and in onDestroy.
     */
    private var handleCloseBtnDisposable: Disposable? = null
    private var rlRootLayout: RelativeLayout? = null
    private var webView: XDBridgeWebView? = null
    private var vNav: View? = null
    private var titleBar: LinearLayout? = null
    private var ivInTitleBack: ImageButton? = null
    private var ivInTitleClose: ImageButton? = null
    private var tvInTitle: TextView? = null
    private var flContentContainer: FrameLayout? = null
    private var webActionCallback: WebActionCallback? = null
    private var llErrorView: LinearLayout? = null
    /**
     * Set from the xdLoading query parameter in handleUrlParams; until then it is false, so
     * showLoading does nothing.
     */
    private var loadingEnable: Boolean = false
    /**
     * Cleared in onPageStarted, set in onReceivedError, and read in onPageFinished so that an
     * error raised during a load keeps the error view shown after the load finishes.
     */
    private var isReceivedError = false
    /**
     * Normalized form of the loaded URL; errorReload reads its xdClose parameter again after the
     * error view has overridden the close button.
     */
    private var initialUrl: String = ""
    /**
     * WebView callback waiting for a picker result; null while no chooser is pending.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Emits one {"visible": true} object after the delay. Each emission re-enters
     * handlerCloseButtonAction with that object, which shows the button and arms the same source
     * again with the default duration, so the fallback repeats until it is disposed.
     */
    private val handleCloseBtnFallbackObservable: Observable<JSONObject> by lazy {
        Observable.just(
            JSONObject().apply {
                put("visible", true)
            }
        )
    }

    /**
     * Original title bar padding as left, top, right, bottom; -1 in the first slot means it has
     * not been captured yet.
     */
    private val titleBarOriginPaddingArray: IntArray by lazy {
        intArrayOf(-1, -1, -1, -1)
    }

    override fun getLayoutResId(): Int = R.layout.fragment_bridge_web

    /**
     * Order matters here: the web view delegates and callback are installed before handlerParams
     * starts the load, and the window style is applied last.
     */
    override fun initView(view: View) {
        rlRootLayout = view.findViewById(R.id.rl_root_container)
        vNav = view.findViewById(R.id.v_nav)
        titleBar = view.findViewById(R.id.title_bar)
        tvInTitle = titleBar?.findViewById(R.id.tv_title)
        ivInTitleBack = titleBar?.findViewById<ImageButton>(R.id.iv_back)?.apply {
            visibility = View.GONE
            setOnClickListener {
                onDialogBackPressed()
            }
        }
        ivInTitleClose = titleBar?.findViewById<ImageButton>(R.id.iv_close)?.apply {
            visibility = View.GONE
            setOnClickListener {
                dismissWithCallback()
            }
        }
        flContentContainer = view.findViewById(R.id.fl_content_container)
        llErrorView = view.findViewById<LinearLayout>(R.id.ll_error_view)?.apply {
            setOnClickListener {
                errorReload()
            }
        }
        view.findViewById<TextView>(R.id.tv_error_tips)?.text =
            getLocalizedString(R.string.tds_loading_error_retry)
        webView = view.findViewById<XDBridgeWebView?>(R.id.containerWebView)?.apply {
            // Transparent web view background lets the root layout color chosen by xdBgColor or
            // setBackgroundColor show through.
            setBackgroundColor(0)
            setWebViewContainer(this@XDWebBridgeFragment)
            this@XDWebBridgeFragment.activity?.let {
                attachActivity(it)
            }
            setWebViewClientDelegate(object : XDWebViewClientDelegate() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    isReceivedError = false
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    hideLoading()
                    // Example: a failed load calls onReceivedError, and onPageFinished still fires
                    // afterwards; the flag keeps the error view instead of hiding it.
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

                // Returning true tells WebView the loss of the renderer was handled, so the app
                // process keeps running; the dialog closes and reports the reason to the callback.
                override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
                    dismissWithCallback(
                        JSONObject().apply {
                            put("reason", "render_process_gone")
                        }
                    )
                    return true
                }
            })
            setWebChromeClientDelegate(object : XDWebChromeClientDelegate() {
                override fun onShowFileChooser(
                    webView: WebView?,
                    filePathCallback: ValueCallback<Array<Uri>>?,
                    fileChooserParams: FileChooserParams?
                ): Boolean {
                    return handleWebFileChooser(filePathCallback, fileChooserParams)
                }
            })
            // The callback field is set by newInstance before the view exists, so it is already
            // available here.
            setWebActionCallback(this@XDWebBridgeFragment.webActionCallback)
        }
        handlerParams()
        fitsWindowStyle()
    }

    private fun hideLoading() {
        LoadingManager.dismissLoading()
    }

    private fun showLoading() {
        if (loadingEnable) {
            LoadingManager.showLoading(activity)
        }
    }

    private fun hideErrorView() {
        llErrorView?.gone()
        webView?.visible()
    }

    /**
     * Applies xdClose from the original URL again (defaulting to visible), because showErrorView
     * forced the close button visible and cancelled its timer; then reloads and shows loading if
     * it is enabled.
     */
    private fun errorReload() {
        handlerCloseButtonAction(JSONObject().apply {
            put("visible", Uri.parse(initialUrl).getBooleanQueryParameter("xdClose", true))
        })
        webView?.reload()
        llErrorView?.gone()
        showLoading()
    }

    /**
     * Cancels any pending fallback and shows the close button, so an error page can always be
     * closed.
     */
    private fun showErrorView() {
        handleCloseBtnDisposable?.dispose()
        ivInTitleClose?.visible()
        llErrorView?.visible()
        webView?.gone()
    }

    @Deprecated("Deprecated in Java")
    override fun onDestroy() {
        // Answers any pending chooser with null before the web view is destroyed, so the page does
        // not keep waiting for a result.
        releaseFileChooserCallback()
        webView?.destroy()
        handleCloseBtnDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * On RESULT_OK with data, the page receives the picked URIs, which can be an empty array if
     * the intent holds neither data nor clip data; any other outcome delivers null as a cancel.
     * The field is then cleared so releaseFileChooserCallback cannot answer a second time.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == WEB_FILE_CHOOSER_REQUEST_CODE) {
            filePathCallback?.onReceiveValue(
                if (data != null && resultCode == Activity.RESULT_OK) {
                    getClipDataUris(data).toTypedArray()
                } else {
                    null
                }
            )
            filePathCallback = null
        }
    }

    /**
     * Returns true as soon as one candidate intent launches; if none can be launched, the stored
     * callback is answered with null and false is returned.
     */
    private fun handleWebFileChooser(
        callback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?,
    ): Boolean {
        // A chooser request that is still open is cancelled with null before the new callback
        // takes its place.
        releaseFileChooserCallback()
        filePathCallback = callback
        val acceptTypes = normalizeAcceptTypes(fileChooserParams)
        // Without params the request is treated as a single-file open.
        val mode = fileChooserParams?.mode ?: FileChooserParams.MODE_OPEN
        val multiple = mode == FileChooserParams.MODE_OPEN_MULTIPLE

        // Try each candidate picker in order until one can be launched
        val intents = createFileChooserIntents(mode, acceptTypes, multiple)
        for (intent in intents) {
            try {
                startActivityForResult(intent, WEB_FILE_CHOOSER_REQUEST_CODE)
                return true
            } catch (error: Throwable) {
                XDLogger.e("handle file chooser error: ${error.message}")
            }
        }

        releaseFileChooserCallback()
        return false
    }

    private fun createFileChooserIntents(
        mode: Int,
        acceptTypes: Array<String>,
        allowMultiple: Boolean,
    ): List<Intent> {
        // Save mode is also served by a document picker for opening files.
        if (mode == FileChooserParams.MODE_SAVE) {
            return listOf(createContentIntent(Intent.ACTION_OPEN_DOCUMENT, acceptTypes, allowMultiple, defaultContentType = MIME_ALL))
        }

        val visualMediaKind = visualMediaKind(acceptTypes)
        if (visualMediaKind == VisualMediaKind.NONE) {
            return listOf(createContentIntent(Intent.ACTION_OPEN_DOCUMENT, acceptTypes, allowMultiple, defaultContentType = MIME_ALL))
        }
        return buildList {
            createPhotoPickerIntent(acceptTypes, visualMediaKind, allowMultiple)?.let(::add)
            add(createContentIntent(Intent.ACTION_GET_CONTENT, acceptTypes, allowMultiple, defaultContentType = visualMediaKind.broadType))
            add(createContentIntent(Intent.ACTION_OPEN_DOCUMENT, acceptTypes, allowMultiple, defaultContentType = MIME_ALL))
        }
    }

    /**
     * Returns null below API 33 or when any accepted type is not a broad wildcard. Example:
     * ["image/png"] is IMAGE kind but not broad, so GET_CONTENT becomes the first candidate.
     */
    private fun createPhotoPickerIntent(
        acceptTypes: Array<String>,
        visualMediaKind: VisualMediaKind,
        allowMultiple: Boolean,
    ): Intent? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || !canUsePhotoPicker(acceptTypes)) {
            return null
        }

        val intent = Intent(MediaStore.ACTION_PICK_IMAGES)
        when (visualMediaKind) {
            VisualMediaKind.IMAGE -> intent.type = MIME_IMAGE_ANY
            VisualMediaKind.VIDEO -> intent.type = MIME_VIDEO_ANY
            // For mixed media no type is set, so the picker offers both images and videos.
            VisualMediaKind.MIXED, VisualMediaKind.NONE -> Unit
        }
        if (allowMultiple) {
            // When multiple selection is allowed, the limit is set to the platform's maximum.
            intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, MediaStore.getPickImagesMaxLimit())
        }
        return intent
    }

    private fun canUsePhotoPicker(acceptTypes: Array<String>): Boolean {
        return acceptTypes.isNotEmpty() && acceptTypes.all {
            isBroadVisualMimeType(it)
        }
    }

    private fun visualMediaKind(acceptTypes: Array<String>): VisualMediaKind {
        if (acceptTypes.isEmpty()) {
            return VisualMediaKind.NONE
        }
        if (acceptTypes.all(::isImageMimeType)) {
            return VisualMediaKind.IMAGE
        }
        if (acceptTypes.all(::isVideoMimeType)) {
            return VisualMediaKind.VIDEO
        }
        return if (acceptTypes.all { isImageMimeType(it) || isVideoMimeType(it) }) {
            VisualMediaKind.MIXED
        } else {
            VisualMediaKind.NONE
        }
    }

    private fun isImageMimeType(mimeType: String): Boolean {
        return mimeType.startsWith("image/")
    }

    private fun isVideoMimeType(mimeType: String): Boolean {
        return mimeType.startsWith("video/")
    }

    private fun isBroadVisualMimeType(mimeType: String): Boolean {
        return mimeType == MIME_IMAGE_ANY || mimeType == MIME_VIDEO_ANY
    }

    private fun createContentIntent(
        action: String,
        acceptTypes: Array<String>,
        allowMultiple: Boolean,
        defaultContentType: String,
    ): Intent {
        return Intent(action).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = if (acceptTypes.size == 1) acceptTypes[0] else defaultContentType
            if (acceptTypes.size > 1) {
                putExtra(Intent.EXTRA_MIME_TYPES, acceptTypes)
            }
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple)
        }
    }

    /**
     * broadType is the fallback intent type used for GET_CONTENT when several types are accepted.
     */
    private enum class VisualMediaKind(
        val broadType: String,
    ) {
        IMAGE(MIME_IMAGE_ANY),
        VIDEO(MIME_VIDEO_ANY),
        MIXED(MIME_ALL),
        NONE(MIME_ALL),
    }

    /**
     * The linked set keeps pick order and drops a URI that appears both as the intent data and in
     * the clip data.
     */
    private fun getClipDataUris(intent: Intent): List<Uri> {
        val resultSet = linkedSetOf<Uri>()
        intent.data?.let(resultSet::add)

        val clipData = intent.clipData ?: return resultSet.toList()
        for (index in 0 until clipData.itemCount) {
            clipData.getItemAt(index)?.uri?.let(resultSet::add)
        }
        return resultSet.toList()
    }

    private fun normalizeAcceptTypes(fileChooserParams: FileChooserParams?): Array<String> {
        val acceptTypes = fileChooserParams?.acceptTypes
            ?.asSequence()
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() && it.contains("/") }
            ?.distinct()
            ?.toList()
            .orEmpty()
        return if (acceptTypes.isEmpty()) {
            arrayOf(MIME_ALL)
        } else {
            acceptTypes.toTypedArray()
        }
    }

    private fun releaseFileChooserCallback() {
        filePathCallback?.onReceiveValue(null)
        filePathCallback = null
    }

    /**
     * Dispatches bridge calls by function name and ignores unknown names. gameMessage forwards its
     * JSON payload as a map with action code 1, while dismissal reports code 0.
     */
    override fun providerJsBridgeData(functionName: String, data: JSONObject) {
        if (functionName == UiWebFunction.CloseButtonWebFunction.name) {
            handlerCloseButtonAction(data)
        } else if (functionName == UiWebFunction.NavigationWebFunction.name) {
            handlerNavigationAction(data)
        } else if (functionName == UiWebFunction.ClosePageWebFunction.name) {
            dismissWithCallback(data)
        } else if (functionName == UiWebFunction.BackgroundColorWebFunction.name) {
            handlerBackgroundColorAction(data)
        } else if (functionName == "gameMessage") {
            webActionCallback?.onAction(
                1,
                GsonUtils.getGson().fromJson<Map<String, Any?>>(
                    data.toString(),
                    object : TypeToken<Map<String, Any?>>() {}.type
                )
            )
        }
    }

    /**
     * Hides the system bars, removes the dim behind the dialog, and pads the title bar by the
     * system-bar and display-cutout insets so its content avoids them.
     */
    private fun fitsWindowStyle() {
        dialog?.window?.run {
            WindowCompat.getInsetsController(this, decorView)
                .hide(WindowInsetsCompat.Type.systemBars())
            val params = attributes
            setDimAmount(0f)
            attributes = params
        }
        titleBar?.apply {
            ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
                calculateTitleBarHeight()
                val statusBarInsets = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
                )
                setTitleBarPadding(statusBarInsets.left, statusBarInsets.top, statusBarInsets.right, 0)
                // The insets are returned unchanged so they keep propagating to other views.
                insets
            }
        }
    }

    /**
     * Back steps through web history first and dismisses only when there is nothing to go back to.
     */
    override fun onDialogBackPressed() {
        if (webView?.canGoBack() == true) {
            webView?.goBack()
        } else {
            dismissWithCallback()
        }
    }

    /**
     * The returns inside these inline lambdas leave handlerParams entirely, so an invalid URL
     * dismisses the dialog and also skips the functionName call. A valid page is loaded from the
     * raw string, and the functionName handler is called even when no URL was given.
     */
    private fun handlerParams() {
        arguments?.run {
            getString(URL)?.also {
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
                initialUrl = parsedUri.toString()
                handleUrlParams(parsedUri)
                showLoading()
                webView?.loadUrl(it)
            }
            getString(FUNCTION_NAME)?.also { functionName ->
                webView?.callHandler(functionName, getString(DATA), null)
            }
        }
    }

    /**
     * Defaults when a parameter is absent: background F2F2F2, close button visible, loading
     * enabled, navigation visible. A color that cannot be parsed is logged, and the remaining
     * parameters are still applied.
     */
    private fun handleUrlParams(uri: Uri) {
        try {
            val bgColor = uri.getQueryParameter("xdBgColor") ?: "F2F2F2"
            rlRootLayout?.setBackgroundColor(Color.parseColor(ColorUtil.colorString2ARGBFormat(bgColor)))
        } catch (e: Throwable) {
            XDLogger.w("handleUrlParams error: ${e.message}")
        }
        handlerCloseButtonAction(JSONObject().apply {
            put("visible", uri.getBooleanQueryParameter("xdClose", true))
        })
        loadingEnable = uri.getBooleanQueryParameter("xdLoading", true)
        val visible = uri.getBooleanQueryParameter("xdNav", true)
        val title = uri.getQueryParameter("xdTitle")
        handlerNavigationAction(JSONObject().apply {
            put("visible", visible)
            put("title", title)
        })
    }

    /**
     * Reports action 0 with the payload converted to a map, or null, before dismissing. Posting
     * defers the dismissal to a later pass of the main loop, so it can be requested from initView
     * or from a WebView callback.
     */
    private fun dismissWithCallback(data: JSONObject? = null) {
        webActionCallback?.onAction(
            0,
            if (data != null) {
                GsonUtils.getGson().fromJson<Map<String, Any?>>(
                    data.toString(),
                    object : TypeToken<Map<String, Any?>>() {}.type
                )
            } else null
        )
        rlRootLayout?.post {
            dismissAllowingStateLoss()
        }
    }

    /**
     * A missing or malformed color is logged and leaves the current background unchanged.
     */
    private fun handlerBackgroundColorAction(data: JSONObject) {
        try {
            val backgroundColorStr = data.optString("backgroundColor")
            rlRootLayout?.setBackgroundColor(
                Color.parseColor(ColorUtil.colorString2ARGBFormat(backgroundColorStr))
            )
        } catch (e: Throwable) {
            XDLogger.w("setBackgroundColor error: ${e.message}")
        }
    }

    /**
     * A missing "visible" hides the button, and a missing "duration" means 3 seconds. Example:
     * {"visible":false,"duration":10} hides it for 10 s, then the fallback shows it and re-arms
     * with the 3-second default. invisible keeps the button's layout space.
     */
    private fun handlerCloseButtonAction(data: JSONObject) {
        handleCloseBtnDisposable?.dispose()
        val visible = data.optBoolean("visible")
        val duration = data.optInt("duration", DEFAULT_CLOSE_BUTTON_DURATION).toLong()
        if (visible) {
            ivInTitleClose?.visible()
        } else {
            ivInTitleClose?.invisible()
        }
        // After the delay the close button is forced visible as a fallback
        handleCloseBtnDisposable = handleCloseBtnFallbackObservable
            .delay(duration, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                handlerCloseButtonAction(it)
            }
    }

    /**
     * A missing "visible" hides the bar. The nav view is removed from layout, while the back
     * button and title only turn invisible and keep their space; the title text is updated in
     * either case.
     */
    private fun handlerNavigationAction(data: JSONObject) {
        if (data.optBoolean("visible", false)) {
            vNav?.visible()
            ivInTitleBack?.visible()
            tvInTitle?.visible()
        } else {
            vNav?.gone()
            ivInTitleBack?.invisible()
            tvInTitle?.invisible()
        }
        tvInTitle?.text = data.optString("title")
    }

    private fun calculateTitleBarHeight() {
        // The -1 sentinel makes the capture happen once, before any inset padding is added.
        if (titleBarOriginPaddingArray[0] == -1) {
            titleBar?.run {
                titleBarOriginPaddingArray[0] = paddingLeft
                titleBarOriginPaddingArray[1] = paddingTop
                titleBarOriginPaddingArray[2] = paddingRight
                titleBarOriginPaddingArray[3] = paddingBottom
            }
        }
    }

    private fun setTitleBarPadding(left: Int, top: Int, right: Int, bottom: Int) {
        titleBar?.setPadding(
            titleBarOriginPaddingArray[0] + left,
            titleBarOriginPaddingArray[1] + top,
            titleBarOriginPaddingArray[2] + right,
            titleBarOriginPaddingArray[3] + bottom
        )
    }

    /**
     * Ignores the requested size and always uses full width and height.
     */
    override fun setupDialogSize(width: Int, height: Int) {
        super.setupDialogSize(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
    }

    companion object {
        const val TAG: String = "XDWebBridgeFragment"
        private const val URL: String = "url"
        private const val FUNCTION_NAME: String = "functionName"
        private const val DATA: String = "data"
        private const val DEFAULT_CLOSE_BUTTON_DURATION = 3
        /**
         * Links the launched picker to its result in onActivityResult.
         */
        private const val WEB_FILE_CHOOSER_REQUEST_CODE = 1111
        private const val MIME_ALL = "*/*"
        private const val MIME_IMAGE_ANY = "image/*"
        private const val MIME_VIDEO_ANY = "video/*"

        /**
         * The request data is serialized to JSON and later passed as-is to callHandler. The
         * callback is kept in a field rather than in the argument bundle.
         */
        fun newInstance(
            webParams: WebParams,
            callback: WebActionCallback?
        ) = XDWebBridgeFragment().apply {
            arguments = Bundle().apply {
                putString(URL, webParams.url)
                putString(FUNCTION_NAME, webParams.functionName)
                putString(DATA, GsonUtils.obj2Json(webParams.data))
            }
            webActionCallback = callback
        }
    }
}
