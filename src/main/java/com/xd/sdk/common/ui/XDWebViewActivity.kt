/*
 * Shows a web page in a WebView, under a title bar with back and close buttons; the URL and an
 * optional title come from intent extras set by launchActivity. initView wires the views and
 * registers the system back callback on API 33 and above. It also installs a window-insets
 * listener that shifts the title bar and content away from system bars and display cutouts, then
 * loads the URL. Back first walks the WebView history and finishes only when there is none; close
 * always finishes. Subclasses can reuse the protected view fields and override errorReload and
 * onBackEvent.
 */
package com.xd.sdk.common.ui

import android.content.Context
import android.content.Intent
import android.graphics.Outline
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.window.OnBackInvokedCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.xd.sdk.common.R_2
import com.xd.sdk.common.base.gone
import com.xd.sdk.common.widget.TDSWebView
import com.xd.sdk.core.ui.BaseActivity
import com.xd.sdk.core.utils.UIUtils

open class XDWebViewActivity : BaseActivity() {
    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "title"
        const val TAG = "XDWebViewActivity"

        /**
         * 启动一个 WebViewActivity 的简便方法
         *
         * @param context 上下文
         * @param url 要加载的 URL
         * @param title 标题（可选）
         */
        fun launchActivity(context: Context, url: String, title: String? = null) {
            val intent = Intent(context, XDWebViewActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            // Without a title, no extra is added and the title view keeps whatever text the layout
            // gives it.
            if (title != null) {
                intent.putExtra(EXTRA_TITLE, title)
            }
            context.startActivity(intent)
        }
    }

    /** 返回按钮 */
    protected var ivBack: ImageView? = null

    /** 标题 */
    protected var tvTitle: TextView? = null

    /** 内容容器 */
    protected var flContentContainer: FrameLayout? = null

    /** 错误状态展示 */
    protected var llErrorView: LinearLayout? = null

    /** WebView */
    protected var webView: TDSWebView? = null

    /** 关闭按钮 */
    protected var ivClose: ImageView? = null

    /** 标题栏容器 */
    protected var llTitleBar: LinearLayout? = null

    /** 内容容器原始 Padding */
    private val contentOriginPaddingRect: Rect by lazy {
        // The -1 values mark "not recorded yet"; adapterNotchScreen replaces them with the real
        // padding the first time it runs.
        Rect(-1, -1, -1, -1)
    }

    /** 标题栏原始 Padding */
    private val titleBarOriginPaddingRect: Rect by lazy {
        Rect(-1, -1, -1, -1)
    }
    private var onBackInvokedCallback: OnBackInvokedCallback? = null

    /**
     * 适配刘海屏
     */
    private fun adapterNotchScreen(windowInsetsCompat: WindowInsetsCompat) {
        val inset = windowInsetsCompat.getInsets(
            WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
        )

        // 记录初始 Padding
        if (titleBarOriginPaddingRect.left == -1) {
            titleBarOriginPaddingRect.set(
                llTitleBar?.paddingLeft ?: 0,
                llTitleBar?.paddingTop ?: 0,
                llTitleBar?.paddingRight ?: 0,
                llTitleBar?.paddingBottom ?: 0
            )

            contentOriginPaddingRect.set(
                flContentContainer?.paddingLeft ?: 0,
                flContentContainer?.paddingTop ?: 0,
                flContentContainer?.paddingRight ?: 0,
                flContentContainer?.paddingBottom ?: 0
            )
        }

        llTitleBar?.setPadding(
            titleBarOriginPaddingRect.left + inset.left,
            titleBarOriginPaddingRect.top + inset.top, // 仅对标题栏增加顶部 Padding
            titleBarOriginPaddingRect.right + inset.right,
            titleBarOriginPaddingRect.bottom
        )

        // The content gets only the side insets. The top inset is already taken up by the title
        // bar above it, and neither view adds the bottom inset.
        flContentContainer?.setPadding(
            contentOriginPaddingRect.left + inset.left,
            contentOriginPaddingRect.top,
            contentOriginPaddingRect.right + inset.right,
            contentOriginPaddingRect.bottom
        )
    }

    protected open fun errorReload() {
        // Hides the error view before reloading; showing it again is left to code outside this
        // class.
        llErrorView?.gone()
        webView?.reload()
    }

    override fun getLayoutResId(): Int = R_2.layout.activity_web_view

    override fun initView() {
        // 注册新版本的返回事件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and above, system back is routed to onBackEvent, the same handler the back
            // button uses. The callback is kept so that onDestroy can unregister it.
            val callback = OnBackInvokedCallback {
                onBackEvent()
            }
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                android.window.OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                callback
            )
            onBackInvokedCallback = callback
        }

        // 标题栏容器
        llTitleBar = findViewById(R_2.id.title_bar)
        // 返回按钮
        ivBack = findViewById<ImageView?>(R_2.id.iv_back)?.apply {
            setOnClickListener {
                onBackEvent()
            }
        }
        // 标题
        tvTitle = findViewById(R_2.id.tv_title)
        // 关闭按钮
        ivClose = findViewById<ImageView?>(R_2.id.iv_close)?.apply {
            setOnClickListener {
                finish()
            }
        }
        // 内容容器
        flContentContainer = findViewById(R_2.id.fl_content_container)
        // WebView
        webView = findViewById(R_2.id.web_container)
        // 错误状态展示点击事件
        llErrorView = findViewById<LinearLayout?>(R_2.id.ll_error_view)?.apply {
            setOnClickListener {
                errorReload()
            }
        }

        webView?.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View?, outline: Outline?) {
                // Rounds the WebView corners with an 8dp radius converted to pixels. The size is
                // read at outline time, so the rounding follows the view's current width and
                // height.
                outline?.setRoundRect(0, 0, view?.width ?: 0, view?.height ?: 0, UIUtils.dp2px(this@XDWebViewActivity, 8f).toFloat())
            }
        }
        // Without clipToOutline, the outline would not clip the drawn web content to the rounded
        // corners.
        webView?.clipToOutline = true

        // 适配刘海屏
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { _, insets ->
            adapterNotchScreen(insets)
            // The insets are returned unchanged after the paddings are adjusted.
            insets
        }

        // 从 Intent 中获取标题和 URL
        val title = intent.getStringExtra(EXTRA_TITLE)
        title?.let {
            tvTitle?.text = it
        }
        // If no URL extra is present, nothing is loaded and the WebView stays blank.
        intent.getStringExtra(EXTRA_URL)?.let { url ->
            webView?.loadUrl(url)
        }
    }

    protected open fun onBackEvent() {
        // Steps back through the page history while there is any, and finishes the activity only
        // from the first page.
        if (webView?.canGoBack() == true) {
            webView?.goBack()
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        // The WebView is destroyed and dropped before the base class tears down. After that point
        // the null field makes any later webView calls do nothing.
        webView?.destroy()
        webView = null
        super.onDestroy()

        // 取消注册新版本的返回事件监听
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedCallback?.let {
                onBackInvokedDispatcher.unregisterOnBackInvokedCallback(it)
            }
        }
    }
}
