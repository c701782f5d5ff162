/*
 * Opens a URL in a Custom Tab from this host activity and closes the activity once the user comes
 * back from the tab. onCreate wires up a CCTActivityHelper whose connection callback prefetches
 * the URL, and then opens the tab in the Chrome package. If the tab cannot be opened, it sends the
 * URL to the system browser and finishes. The shouldCloseCustomTab flag makes the first onResume,
 * which follows onCreate, do nothing, and the next one finish. onStop unbinds the Custom Tabs
 * service.
 */
package com.xd.intl.common.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.xd.intl.common.cct.CCTActivityHelper
import com.xd.intl.common.cct.CustomTabUtils
import com.xd.intl.common.cct.XDCustomTab
import com.xd.intl.common.utils.XDLogger

class WebFuncCustomTabActivity : Activity(), CCTActivityHelper.IConnectionCallback {
    companion object {
        const val EXTRA_LAUNCH_URL = "extra_launch_url"

        fun launch(activity: Activity, url: String) {
            val intent = Intent(activity, WebFuncCustomTabActivity::class.java)
            intent.putExtra(EXTRA_LAUNCH_URL, url)
            activity.startActivity(intent)
        }
    }

    private var mCCTActivityHelper: CCTActivityHelper? = null
    /**
     * Falls back to an empty string when the extra is missing, which onCreate treats as nothing to
     * open and finishes at once.
     */
    private val launchUrl: String by lazy {
        intent.getStringExtra(EXTRA_LAUNCH_URL) ?: ""
    }
    /**
     * True means the next onResume finishes the activity; it stays true on the empty-URL path,
     * where onCreate has already finished.
     */
    private var shouldCloseCustomTab = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mCCTActivityHelper = CCTActivityHelper().apply {
            setConnectionCallback(this@WebFuncCustomTabActivity)
        }
        if (launchUrl.isEmpty()) {
            XDLogger.w("WebFuncCustomTabActivity launchUrl is empty, finish activity")
            finish()
            return
        }
        mCCTActivityHelper?.bindCustomTabsService(this)
        val customTab = XDCustomTab(
            launchUrl,
            customTabsSession = mCCTActivityHelper?.getSession()
        )
        val isOk = customTab.openCustomTab(this, CustomTabUtils.getChromePackage())
        // Cleared after the attempt so that the onResume directly after onCreate leaves the
        // activity open behind the tab. That resume sets the flag back to true, so returning from
        // the tab finishes the activity.
        shouldCloseCustomTab = false
        if (!isOk) {
            XDLogger.w("WebFuncCustomTabActivity could not open custom tab, finish activity")
            // 无法打开 Custom Tab 时交给系统浏览器打开
            runCatching {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(launchUrl)))
            }.onFailure { throwable ->
                XDLogger.e("WebFuncCustomTabActivity openBrowser failed: ${throwable.message}")
            }
            finish()
        }
    }

    override fun onCustomTabsConnected() {
        // Prefetching is only a hint, so an empty URL or a failing mayLaunchUrl is logged and
        // skipped without affecting the open path in onCreate.
        launchUrl.takeIf { it.isNotEmpty() }?.let {
            // 尽量让预加载不影响主流程
            runCatching {
                mCCTActivityHelper?.mayLaunchUrl(Uri.parse(it), null, null)
            }.onFailure { throwable ->
                XDLogger.w("WebFuncCustomTabActivity mayLaunchUrl failed: ${throwable.message}")
            }
        }
    }

    override fun onCustomTabsDisconnected() {
    }

    override fun onDestroy() {
        super.onDestroy()
        mCCTActivityHelper?.setConnectionCallback(null)
    }

    // 从 Custom Tab 返回当前 Activity 后关闭。
    override fun onResume() {
        super.onResume()
        if (shouldCloseCustomTab) {
            finish()
        } else {
            // 第一次 resume 发生在打开 Custom Tab 之后，下次返回时再关闭
            shouldCloseCustomTab = true
        }
    }

    override fun onStop() {
        super.onStop()
        // Runs once the tab covers this activity, releasing the service binding while this
        // activity sits in the background.
        mCCTActivityHelper?.unbindCustomTabsService(this)
    }
}
