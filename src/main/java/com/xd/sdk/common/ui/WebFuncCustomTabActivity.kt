/*
 * Opens the URL passed in the launching intent in a Custom Tab and finishes with a result as soon
 * as control returns to this activity. If the tab cannot be opened, it falls back to a plain
 * ACTION_VIEW intent. Once the helper is connected, onCustomTabsConnected hints the same URL to it
 * in advance. The shouldCloseCustomTab flag ties onCreate, onNewIntent and onResume together: it
 * is cleared to skip exactly one onResume. Any later resume finishes with RESULT_CANCELED, while a
 * redirect intent delivered through onNewIntent finishes with RESULT_OK and carries that intent as
 * the result data.
 */
package com.xd.sdk.common.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.xd.sdk.common.cct.CCTActivityHelper
import com.xd.sdk.common.cct.CustomTabUtils
import com.xd.sdk.common.cct.XDCustomTab
import com.xd.sdk.core.log.XDLogger

/**
 * 使用Custom Tabs的activity
 */
class WebFuncCustomTabActivity : Activity(), CCTActivityHelper.IConnectionCallback {
    companion object {
        // 跳转回本页面时携带的action
        const val INTENT_ACTION_CCT_REDIRECT = "WebFuncCustomTabActivity.action_cctRedirect"
        const val EXTRA_LAUNCH_URL = "extra_launch_url"

        /**
         * Stores the URL as an extra, which launchUrl reads lazily on first access.
         */
        fun launch(activity: Activity, url: String) {
            val intent = Intent(activity, WebFuncCustomTabActivity::class.java)
            intent.putExtra(EXTRA_LAUNCH_URL, url)
            activity.startActivity(intent)
        }
    }

    private var mCCTActivityHelper: CCTActivityHelper? = null
    private val launchUrl: String by lazy {
        // A missing extra becomes an empty string, which onCreate treats as "nothing to open" and
        // finishes.
        intent.getStringExtra(EXTRA_LAUNCH_URL) ?: ""
    }
    /**
     * Starts true so that a resume without a freshly opened tab, such as after recreation, cancels
     * and finishes.
     */
    private var shouldCloseCustomTab = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A redirect action reaching onCreate means a new instance was started by it, not an
        // existing one brought back, so there is no pending tab to answer.
        if (INTENT_ACTION_CCT_REDIRECT == intent.action) {
            XDLogger.w("can't open Web Custom Tab Activity directly, unknown web pay redirect action!")
            setResult(RESULT_CANCELED)
            finish()
            return
        }

        // 连接CustomTabsService
        this.mCCTActivityHelper = CCTActivityHelper().apply {
            setConnectionCallback(this@WebFuncCustomTabActivity)
        }

        // After recreation, savedInstanceState is non-null and the tab is not reopened, so the
        // following onResume sees the flag still true and cancels.
        if (null == savedInstanceState) {
            // 构建一个CustomTabsIntent，并根据返回的结果选择处理
            if (launchUrl.isEmpty()) {
                XDLogger.w("WebFuncCustomTabActivity launchUrl is empty, finish activity")
                finish()
                return
            }

            val opened = XDCustomTab(launchUrl, mCCTActivityHelper?.session).openCustomTab(this, CustomTabUtils.getChromePackage())
            // The activity resumes right after onCreate, before the tab covers it; clearing the
            // flag keeps that first onResume from finishing the activity immediately.
            shouldCloseCustomTab = false

            if (!opened) {
                XDLogger.w("WebFuncCustomTabActivity could not open custom tab, finish activity")
                // Failures from parsing or starting the browser are only logged; the activity
                // finishes either way.
                runCatching {
                    val uri = Uri.parse(launchUrl)
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                }.onFailure { ex ->
                    XDLogger.e("WebFuncCustomTabActivity openBrowser failed: ${ex.message}")
                }
                finish()
            }
        }
    }

    override fun onCustomTabsConnected() {
        // 提示服务可能即将打开 launchUrl
        launchUrl.takeIf { it.isNotEmpty() }?.also { url ->
            runCatching {
                // Failures of this prefetch hint are only logged and do not affect opening the
                // tab.
                mCCTActivityHelper?.mayLaunchUrl(Uri.parse(url), null, null)
            }.onFailure { ex ->
                XDLogger.w("WebFuncCustomTabActivity mayLaunchUrl failed: ${ex.message}")
            }
        }
    }

    override fun onCustomTabsDisconnected() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the callback so that the helper no longer refers to this finished activity.
        mCCTActivityHelper?.setConnectionCallback(null)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // resume 之前会先调用onNewIntent
        this.intent = intent
        if (null != intent && INTENT_ACTION_CCT_REDIRECT == intent.action) {
            // Keeps the onResume that follows from replacing the RESULT_OK with RESULT_CANCELED.
            shouldCloseCustomTab = false
            sendResult(RESULT_OK, intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // 回到应用时自动关闭custom tabs
        if (shouldCloseCustomTab) {
            sendResult(RESULT_CANCELED)
        } else {
            // Re-arms the flag, so the next return to this activity, for example after the user
            // closes the tab, finishes with RESULT_CANCELED.
            shouldCloseCustomTab = true
        }
    }

    override fun onStop() {
        super.onStop()
        mCCTActivityHelper?.unbindCustomTabsService(this)
    }

    /**
     * Every exit path sets the result first and then finishes, so the caller receives exactly this
     * code and data.
     */
    private fun sendResult(resultCode: Int, data: Intent? = null) {
        setResult(resultCode, data)
        finish()
    }
}
