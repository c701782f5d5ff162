package com.xd.sdk.common.cct

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsSession
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.LifeUtil

/**
 * Connects an activity to the browser's Custom Tabs service: setting a callback binds the
 * service, and once it is connected the session lets the tab open faster (mayLaunchUrl).
 */
class CCTActivityHelper : IServiceConnectionCallback {

    interface IConnectionCallback {
        fun onCustomTabsConnected()

        fun onCustomTabsDisconnected()
    }

    private var connection: CCTServiceConnection? = null
    private var client: CustomTabsClient? = null
    private var connectionCallback: IConnectionCallback? = null

    var session: CustomTabsSession? = null
        private set

    /**
     * A callback binds the service if it is not bound yet; null only forgets the callback.
     */
    fun setConnectionCallback(callback: IConnectionCallback?) {
        connectionCallback = callback
        if (callback != null && connection == null) {
            bindCustomTabsService()
        }
    }

    private fun bindCustomTabsService() {
        val packageName = CustomTabUtils.getChromePackage() ?: return
        val newConnection = CCTServiceConnection(this)
        val bound = runCatching {
            CustomTabsClient.bindCustomTabsService(LifeUtil.getApp(), packageName, newConnection)
        }.getOrDefault(false)
        if (bound) {
            connection = newConnection
        } else {
            XDLogger.w("bind custom tabs service failed: $packageName")
        }
    }

    fun unbindCustomTabsService(activity: Activity) {
        val bound = connection ?: return
        runCatching { activity.applicationContext.unbindService(bound) }
        connection = null
        client = null
        session = null
    }

    /**
     * Tells the browser which page will probably open; false without a session.
     */
    fun mayLaunchUrl(uri: Uri, extras: Bundle?, otherLikelyBundles: List<Bundle>?): Boolean =
        session?.mayLaunchUrl(uri, extras, otherLikelyBundles) ?: false

    override fun onServiceConnected(client: CustomTabsClient) {
        this.client = client
        client.warmup(0L)
        session = client.newSession(null)
        connectionCallback?.onCustomTabsConnected()
    }

    override fun onServiceDisconnected() {
        client = null
        session = null
        connectionCallback?.onCustomTabsDisconnected()
    }
}
