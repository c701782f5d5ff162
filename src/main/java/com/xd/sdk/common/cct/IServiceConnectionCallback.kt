package com.xd.sdk.common.cct

import androidx.browser.customtabs.CustomTabsClient

/**
 * What CCTServiceConnection reports about the Custom Tabs service.
 */
interface IServiceConnectionCallback {
    fun onServiceConnected(client: CustomTabsClient)

    fun onServiceDisconnected()
}
