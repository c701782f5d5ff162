/*
 * Shows a web page inside a rounded web view under a title bar with back and close buttons. The
 * page's address and title come from the intent's url and name extras. initView looks up the
 * views, wires the buttons, and sets a web client delegate that hides the loading indicator when a
 * page completes or fails. It then starts the first load through loadWebView, which the error view
 * reuses to retry. A root insets listener pads the content by the system bars, the display cutout
 * and a side margin that depends on orientation. onDestroy destroys the web view and drops the
 * reference.
 */
package com.xd.third.logincn.ui

import android.content.res.Configuration
import android.graphics.Outline
import android.text.TextUtils
import android.view.View
import android.view.ViewOutlineProvider
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.widget.TDSWebView
import com.xd.sdk.core.ui.BaseActivity
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.UIUtils
import com.xd.sdk.core.widget.LoadingManager
import com.xd.third.logincn.R

/**
 * 显示webView的页面
 */
class CustomProtocolWebActivity : BaseActivity() {
    //webView容器

    private var containerWebView: TDSWebView? = null

    //返回icon
    private var webBackImageView: ImageView? = null

    /**
     * These lazy values are first read when curPaddingSize is initialised, so dp2px runs during
     * construction; landscape adds 35 dp on each side.
     */
    private val landscapePaddingSize: Int by lazy { UIUtils.dp2px(35f) } // 横屏左右 padding 大小
    private val portraitPaddingSize: Int by lazy { UIUtils.dp2px(5f) } // 竖屏左右 padding 大小
    /**
     * This holds the side padding for the current orientation and is recomputed in initView and
     * onConfigurationChanged, while the insets listener works out its own value.
     */
    private var curPaddingSize = landscapePaddingSize
    //关闭icon
    private var webCloseImageView: ImageView? = null
    private var webTitleTextView: TextView? = null
    private var netErrorView: LinearLayout? = null
    private var netErrorTextView: TextView? = null
    private var titleBar: LinearLayout? = null
    private var llRootContainer: LinearLayout? = null
    private var flContentContainer: FrameLayout? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_custom_protocol_web
    }

    override fun initView() {
        llRootContainer = findViewById(R.id.ll_root_container)
        titleBar = findViewById(R.id.title_bar)
        flContentContainer = findViewById(R.id.fl_content_container)
        webBackImageView = titleBar?.findViewById(com.xd.sdk.account.R.id.iv_back)
        webCloseImageView = titleBar?.findViewById(R.id.iv_close)
        webTitleTextView = titleBar?.findViewById(com.xd.sdk.common.R.id.tv_title)
        netErrorView = findViewById(R.id.ll_error_view)
        netErrorTextView = findViewById(R.id.tv_error_tips)
        containerWebView = findViewById(R.id.containerWebView)
        //返回键
        webBackImageView?.setOnClickListener {
            // Back steps through the web view's history first and finishes the activity only when
            // there is nothing left to go back to.
            if (containerWebView != null && containerWebView?.canGoBack() == true) {
                containerWebView?.goBack()
            } else {
                finish()
            }
        }
        //关闭图标
        webCloseImageView?.setOnClickListener { finish() }
        // Remote debugging of web contents is turned on for the whole process, and only when debug
        // logging is enabled.
        if (EnvHelper.isLogDebuggable()) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        containerWebView?.setWebViewClientDelegate(object : TDSWebView.TDSWebViewClientDelegate {
            // Returning false leaves every URL to the web view's own loading instead of handling
            // it here.
            override fun shouldOverrideUrlLoading(url: String): Boolean {
                return false
            }

            override fun onReceivedTitle(title: String) {
                if (!TextUtils.isEmpty(title)) {
                    webTitleTextView?.text = title
                }
            }

            // On a load error the loading indicator is removed and the retry view is shown.
            override fun showErrorView() {
                LoadingManager.dismissLoading()
                netErrorView?.visibility = View.VISIBLE
            }

            override fun onPageLoadingCompleted() {
                LoadingManager.dismissLoading()
            }

            override fun doUpdateVisitedHistory(url: String, isReload: Boolean) {
            }
        })
        // The outline is a rectangle the size of the view with 8 dp corners; the clipping set next
        // rounds the web view's visible corners to it.
        containerWebView?.setOutlineProvider(object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(
                    0, 0, view.width, view.height, UIUtils.dp2px(this@CustomProtocolWebActivity, 8f).toFloat()
                )
            }

        })
        containerWebView?.setClipToOutline(true)
        // A wide viewport lets the page's viewport meta tag decide the layout width.
        containerWebView?.getSettings()?.setUseWideViewPort(true)
        loadWebView()
        //文案自定义
        netErrorTextView?.let {
            it.text = Res.getStringValue(this, "tds_network_error_retry")
        }
        // The error view starts hidden and reappears only through showErrorView. A tap reloads
        // from the same intent extras and hides it again.
        netErrorView?.visibility = View.GONE
        netErrorView?.setOnClickListener {
            loadWebView()
            netErrorView?.visibility = View.GONE
        }

        curPaddingSize =
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) landscapePaddingSize else portraitPaddingSize
        llRootContainer?.let {
            // Each insets pass pads the root by the bar and cutout insets, plus the side margin on
            // the left and right. For example, a 24 px top bar in portrait, with dp2px(5) giving
            // 15 px, yields left 15, top 24, right 15. The insets are returned unchanged so that
            // children still receive them.
            ViewCompat.setOnApplyWindowInsetsListener(it) { view: View, insets: WindowInsetsCompat ->
                val systemInsets = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
                )
                val paddingSize =
                    if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) landscapePaddingSize else portraitPaddingSize
                view.setPadding(
                    systemInsets.left + paddingSize, systemInsets.top, systemInsets.right + paddingSize, systemInsets.bottom
                )
                insets
            }
        }
    }

    /**
     * The title comes from name, or is blank when name is absent. With no url, nothing loads and
     * no loading indicator appears, so the page stays empty.
     */
    private fun loadWebView() {
        //加载webView
        val url = intent.getStringExtra("url")
        val name = intent.getStringExtra("name")
        webTitleTextView?.text = name ?: ""
        if (url != null) {
            containerWebView?.loadUrl(url)
            // Loading is shown after the load starts, with TIME_OUT (30000) passed as its limit;
            // the delegate dismisses it when the page completes or fails.
            LoadingManager.showLoading(this, TIME_OUT)
        }
    }

    companion object {
        private const val TIME_OUT = 30000L
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only the stored padding changes here; the root's padding is updated when the next insets
        // pass runs.
        curPaddingSize =
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) landscapePaddingSize else portraitPaddingSize
    }

    override fun onDestroy() {
        // The web view is destroyed before super.onDestroy, and the field is nulled so the
        // null-safe calls above no longer reach it.
        containerWebView?.destroy()
        containerWebView = null
        super.onDestroy()
    }
}
