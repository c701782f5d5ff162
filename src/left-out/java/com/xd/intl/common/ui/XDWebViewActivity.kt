/*
 * Shows a TDSWebView page under a title bar with back and close buttons, plus an error view that
 * reloads the page when tapped. initView binds the views, rounds the web view's corners, installs
 * a window-insets listener and loads the URL and optional title from the intent. The insets
 * listener pads the title bar and content around system bars and display cutouts. Back presses,
 * from the button or from the system callback on API 33 and later, all go through onBackEvent,
 * which walks the WebView history before finishing. Subclasses can reach the protected views and
 * override errorReload and onBackEvent.
 */
package com.xd.intl.common.ui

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
import android.window.OnBackInvokedDispatcher

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.xd.intl.common.R
import com.xd.intl.common.base.BaseActivity
import com.xd.intl.common.base.gone
import com.xd.intl.common.utils.UIUtils
import com.xd.intl.common.widget.TDSWebView

open class XDWebViewActivity : BaseActivity() {

    companion object {
        const val EXTRA_TITLE: String = "title"
        const val EXTRA_URL: String = "url"

        const val TAG = "XDWebViewActivity"

        /**
         * Always starts this exact class, not a subclass. The title extra is added only when
         * non-null; otherwise the layout's own title text stays.
         */
        fun launchActivity(context: Context, url: String, title: String? = null) {
            val intent = Intent(context, XDWebViewActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            title?.let {
                intent.putExtra(EXTRA_TITLE, title)
            }
            context.startActivity(intent)
        }
    }

    protected var llTitleBar: LinearLayout? = null
    protected var ivBack: ImageView? = null
    protected var tvTitle: TextView? = null
    protected var ivClose: ImageView? = null
    protected var flContentContainer: FrameLayout? = null
    protected var webView: TDSWebView? = null
    protected var llErrorView: LinearLayout? = null

    private var onBackInvokedCallback: OnBackInvokedCallback? = null

    /**
     * All fields at -1 mark the original paddings as not yet captured; adapterNotchScreen fills
     * both rects the first time it runs.
     */
    private val titleBarOriginPaddingRect: Rect by lazy {
        Rect(-1, -1, -1, -1)
    }
    private val contentOriginPaddingRect: Rect by lazy {
        Rect(-1, -1, -1, -1)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_web_view
    }

    override fun initView() {
        // On API 33 and later the system back gesture reaches onBackEvent through this callback,
        // so it behaves like the back button; onDestroy unregisters it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedCallback = OnBackInvokedCallback {
                onBackEvent()
            }.also {
                onBackInvokedDispatcher.registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    it
                )
            }
        }
        llTitleBar = findViewById(R.id.title_bar)
        ivBack = findViewById<ImageView?>(R.id.iv_back)?.apply {
            setOnClickListener {
                onBackEvent()
            }
        }
        tvTitle = findViewById(R.id.tv_title)
        ivClose = findViewById<ImageView?>(R.id.iv_close)?.apply {
            setOnClickListener {
                finish()
            }
        }
        flContentContainer = findViewById(R.id.fl_content_container)
        webView = findViewById(R.id.web_container)
        llErrorView = findViewById<LinearLayout?>(R.id.ll_error_view)?.apply {
            setOnClickListener {
                errorReload()
            }
        }

        webView?.apply {
            // Clips the web view to a rectangle with 8dp corners, sized to the view's current
            // width and height, or zero when the view is null.
            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View?, outline: Outline?) {
                    if (outline == null) return
                    outline.setRoundRect(
                        0, 0, view?.width ?: 0,
                        view?.height ?: 0, UIUtils.dp2px(this@XDWebViewActivity, 8.0f)
                    )
                }

            }
            clipToOutline = true
        }
        // Returns the insets unconsumed so that child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { _, windowInsets ->
            adapterNotchScreen(windowInsets)
            return@setOnApplyWindowInsetsListener windowInsets
        }
        intent.getStringExtra(EXTRA_TITLE)?.let {
            tvTitle?.text = it
        }
        intent.getStringExtra(EXTRA_URL)?.let {
            webView?.loadUrl(it)
        }
    }

    /**
     * Hides the error view before reloading the current page; tapping the error view calls this.
     */
    protected open fun errorReload() {
        llErrorView?.gone()
        webView?.reload()
    }

    /**
     * The WebView is destroyed and set to null before super.onDestroy, so any later null-safe
     * calls on it do nothing.
     */
    override fun onDestroy() {
        webView?.destroy()
        webView = null
        super.onDestroy()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedCallback?.let {
                onBackInvokedDispatcher.unregisterOnBackInvokedCallback(it)
            }
        }
    }

    /**
     * Each dispatch adds the current insets to the paddings captured on the first call, not to the
     * current padding, so repeated dispatches do not stack. For example, with an original title
     * bar top padding of 12 and a top inset of 80, every call sets 92. The title bar takes the
     * left, top and right insets, the content takes only left and right, and neither gets a bottom
     * inset.
     */
    private fun adapterNotchScreen(windowInsetsCompat: WindowInsetsCompat) {
        val insets = windowInsetsCompat.getInsets(
            WindowInsetsCompat.Type.systemBars()
                    or WindowInsetsCompat.Type.displayCutout()
        )
        // Checking only left is enough because both rects are filled together in this block.
        if (titleBarOriginPaddingRect.left == -1) {
            titleBarOriginPaddingRect.apply {
                set(
                    llTitleBar?.paddingLeft ?: 0,
                    llTitleBar?.paddingTop ?: 0,
                    llTitleBar?.paddingRight ?: 0,
                    llTitleBar?.paddingBottom ?: 0
                )
            }
            contentOriginPaddingRect.apply {
                set(
                    flContentContainer?.paddingLeft ?: 0,
                    flContentContainer?.paddingTop ?: 0,
                    flContentContainer?.paddingRight ?: 0,
                    flContentContainer?.paddingBottom ?: 0
                )
            }
        }
        llTitleBar?.setPadding(
            titleBarOriginPaddingRect.left + insets.left,
            titleBarOriginPaddingRect.top + insets.top,
            titleBarOriginPaddingRect.right + insets.right,
            titleBarOriginPaddingRect.bottom,
        )
        flContentContainer?.setPadding(
            contentOriginPaddingRect.left + insets.left,
            contentOriginPaddingRect.top,
            contentOriginPaddingRect.right + insets.right,
            contentOriginPaddingRect.bottom
        )
    }

    /**
     * Steps back in the page history while there is one, and finishes the activity only when the
     * WebView has no history or is null.
     */
    protected open fun onBackEvent() {
        if (webView?.canGoBack() == true) {
            webView?.goBack()
            return
        }
        finish()
    }
}
