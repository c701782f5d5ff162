/*
 * Hosts a WebView inside a zero-size, non-focusable container so a page can run invisibly while
 * the host app stays in view. One of the two factories fixes the URL and either a host action
 * callback or a single JS function call with its result callback. The lifecycle then builds the
 * WebView in onCreateView and loads it in onViewCreated. JS bridge commands come back through
 * providerJsBridgeData and are forwarded to the host. A shared isCleanedUp flag makes sure that a
 * close command, a render crash, a system recreation or onDestroy tears the WebView down at most
 * once.
 */
package com.xd.sdk.web

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import android.widget.FrameLayout
import com.google.gson.reflect.TypeToken
import com.xd.sdk.common.callback.WebActionCallback
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.web.bridge.IWebViewContainer
import com.xd.sdk.web.function.UiWebFunction
import com.xd.sdk.web.kit.XDWebViewClientDelegate
import java.util.concurrent.atomic.AtomicLong
import org.json.JSONObject

/**
 * XDAPP 隐式游戏 WebView 的 Fragment 宿主容器
 *
 * 基于 Android 原生 android.app.Fragment，通过 FragmentManager 管理。
 *
 * Fragment 生命周期管理：
 * - onDestroy() 是最后可靠回调，作为强制兜底清理入口
 * - 每个 Fragment 实例使用唯一 tag（自增序号）避免多实例冲突
 * - cleanupAndRemove 通过 fragmentManager 直接移除 Fragment，而非 activity?.onBackPressed
 *
 * 当需要清理时（如 close 指令、手动移除 Fragment），Fragment 直接移除 + destroy WebView
 */
class XDHeadlessWebBridgeFragment : Fragment(), IWebViewContainer {

    /**
     * Set only by the URL-plus-callback factory; it receives code 0 on every closing path and code
     * 1 for gameMessage, and it is nulled on cleanup so no later event reaches the host.
     */
    private var webActionCallback: WebActionCallback? = null
    /**
     * Non-null only between onCreateView and cleanup; all uses go through safe calls, so events
     * arriving after teardown are no-ops.
     */
    private var webView: XDBridgeWebView? = null
    /** JS 方法调用结果回调 */
    private var evalCallback: ((String) -> Unit)? = null

    /**
     * Once true, onCreateView returns null and onViewCreated loads nothing, so a removed or
     * recreated instance never starts a page.
     */
    private var isCleanedUp = false

    companion object {
        private const val ARG_URL = "url"

        /**
         * Present only when the function-call factory was used; its presence is what makes
         * onViewCreated invoke callHandler after loading the URL.
         */
        private const val ARG_FUNCTION_NAME = "functionName"
        private const val ARG_DATA = "data"

        const val TAG = "XDHeadlessWebBridgeFragment"

        /** 自增序号用于生成唯一 tag */
        private val tagSequence = AtomicLong()

        /** 生成唯一的 Fragment tag，避免多实例并发创建时 tag 冲突 */
        fun nextTag(): String = "${TAG}_${tagSequence.incrementAndGet()}"

        /**
         * Creates an instance with no function arguments, so the page is only loaded and further
         * results arrive through bridge commands.
         */
        fun newInstance(url: String, callback: WebActionCallback? = null): XDHeadlessWebBridgeFragment {
            return XDHeadlessWebBridgeFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_URL, url)
                }
                webActionCallback = callback
            }
        }

        /**
         * The data is serialized to a JSON string up front so it fits in the Bundle, and the same
         * string is passed to callHandler unchanged.
         */
        fun newInstance(url: String, functionName: String, data: Any?, evalCallback: (String) -> Unit): XDHeadlessWebBridgeFragment {
            return XDHeadlessWebBridgeFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_URL, url)
                    putString(ARG_FUNCTION_NAME, functionName)
                    putString(ARG_DATA, GsonUtils.obj2Json(data))
                }
                this.evalCallback = evalCallback
            }
        }

    }

    /**
     * 安全清理 Fragment：先销毁 WebView + 清除回调，再通过 FragmentManager 移除自身。
     * 使用 isCleanedUp 防止 onDestroy 兜底重复执行。
     */
    private fun cleanupAndRemove() {
        // Flag is set before any teardown so a re-entrant call during destroy or removal returns
        // immediately.
        if (isCleanedUp) return
        isCleanedUp = true
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("XDHeadlessWebBridgeFragment cleanupAndRemove")
        }
        // The WebView is destroyed and the references dropped before removal, so the later
        // onDestroy finds isCleanedUp true and sends no second callback.
        webView?.destroy()
        webView = null
        webActionCallback = null
        evalCallback = null
        runCatching {
            // commitAllowingStateLoss lets removal proceed even after the activity has saved its
            // state; runCatching keeps a failed transaction from propagating to the caller.
            activity?.fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
        }.onFailure { e ->
            XDLogger.w("$TAG cleanupAndRemove failed: ${e.message}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // savedInstanceState 非 null 说明 Fragment 是被系统重新创建（配置变更/进程恢复），
        // webActionCallback 字段不会被 Bundle 恢复（回调不可序列化），此时 Fragment 已不可用，应直接移除
        if (savedInstanceState != null) {
            // Neither callback survives recreation because only the Bundle arguments are restored,
            // so the instance removes itself instead of running a page nobody listens to.
            XDLogger.w("$TAG onCreate: recreated from savedInstanceState, callback lost, removing self. url=${arguments?.getString(ARG_URL)}")
            // 标记已清理，避免后续 onDestroy() 兜底再次执行
            isCleanedUp = true
            runCatching {
                activity?.fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
            }.onFailure { e ->
                XDLogger.w("$TAG onCreate: failed to remove self: ${e.message}")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // 已被清理过，不创建 View
        if (isCleanedUp) return null

        // Returning null gives the fragment no view, so the framework skips onViewCreated and no
        // page load is attempted.
        val activity = this.activity ?: return null
        val url = arguments?.getString(ARG_URL) ?: return null

        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("$TAG onCreateView: url=$url")
        }

        val webView = XDBridgeWebView(activity).apply {
            setWebViewContainer(this@XDHeadlessWebBridgeFragment)
            setWebActionCallback(this@XDHeadlessWebBridgeFragment.webActionCallback)
            attachActivity(activity)
            // 隐藏型 WebView 不应获取焦点，设置 focusable=false 防止其它页面点击时被抢走焦点拦截键盘事件
            isFocusable = false
            isFocusableInTouchMode = false
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            setWebViewClientDelegate(object : XDWebViewClientDelegate() {
                override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
                    XDLogger.w("$TAG onRenderProcessGone: callback CLOSE with interrupt reason, url=${arguments?.getString(ARG_URL)}")
                    // The host first gets code 0 with a render_process_gone reason, then the dead
                    // WebView is cleaned up; returning true tells WebView the crash was handled so
                    // the app process keeps running.
                    this@XDHeadlessWebBridgeFragment.webActionCallback?.onAction(0, mapOf("reason" to "render_process_gone"))
                    cleanupAndRemove()
                    return true
                }
            })
        }
        this.webView = webView

        // 包裹 FrameLayout 设置 0x0 尺寸，完全隐藏 WebView，不遮挡宿主应用内容。
        return FrameLayout(activity).apply {
            // Zero width and height keep the page invisible while the WebView still stays in the
            // view hierarchy.
            layoutParams = ViewGroup.LayoutParams(0, 0)
            isFocusable = false
            isFocusableInTouchMode = false
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            addView(webView, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            ))
        }
    }

    override fun onDestroy() {
        // This branch runs only when no earlier cleanup happened, for example when the activity
        // itself is destroyed; it skips the fragment transaction because the fragment is already
        // going away.
        if (!isCleanedUp) {
            XDLogger.w("$TAG onDestroy: fallback cleanup on Activity destroy, url=${arguments?.getString(ARG_URL)}")
            // onDestroy 兜底：以 activity_destroyed 事由回调宿主，避免宿主永远等不到回调
            webActionCallback?.onAction(0, mapOf("reason" to "activity_destroyed"))
            webView?.destroy()
            webView = null
            webActionCallback = null
            evalCallback = null
            isCleanedUp = true
        }
        super.onDestroy()
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!isCleanedUp) {
            arguments?.getString(ARG_URL)?.let { url ->
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("$TAG onViewCreated: loading url=$url")
                }
                // The page load is only started here, and callHandler is issued right after it on
                // the same WebView.
                webView?.loadUrl(url)
                arguments?.getString(ARG_FUNCTION_NAME)?.let { functionName ->
                    webView?.callHandler(functionName, arguments?.getString(ARG_DATA), evalCallback)
                }
            }
        }
    }

    /**
     * 处理JS桥指令数据
     */
    override fun providerJsBridgeData(functionName: String, data: JSONObject) {
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("$TAG providerJsBridgeData: $functionName")
        }
        when (functionName) {
            UiWebFunction.ClosePageWebFunction.name -> {
                // The command payload is converted to a plain map so the host callback gets no
                // org.json types; the close callback fires before cleanup because cleanup nulls
                // the callback.
                val map: Map<String, Any> = GsonUtils.getGson().fromJson(data.toString(), object : TypeToken<Map<String, Any>>() {}.type)
                // 先触发宿主回调，再清理 Fragment，确保回调不丢失
                webActionCallback?.onAction(0, map)
                cleanupAndRemove()
            }

            "gameMessage" -> {
                // Unlike close, gameMessage forwards code 1 and leaves the fragment and its
                // WebView running.
                val map: Map<String, Any> = GsonUtils.getGson().fromJson(data.toString(), object : TypeToken<Map<String, Any>>() {}.type)
                webActionCallback?.onAction(1, map)
            }

            else -> {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("$TAG ignore UI command: $functionName")
                }
            }
        }
    }

}
