package com.xd.sdk.common.cct

import androidx.browser.customtabs.CustomTabsClient
import com.xd.sdk.core.utils.LifeUtil

object CustomTabUtils {

    private const val CHROME_PACKAGE = "com.android.chrome"

    /**
     * Chrome's package when it is installed and offers Custom Tabs, else null (then any browser
     * may open the tab).
     */
    @JvmStatic
    fun getChromePackage(): String? =
        runCatching { CustomTabsClient.getPackageName(LifeUtil.getApp(), listOf(CHROME_PACKAGE), true) }.getOrNull()
}
