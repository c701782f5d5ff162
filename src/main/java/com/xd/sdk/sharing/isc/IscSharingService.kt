/*
 * Publishes, under the ISC service name "XDSharing", one method that returns the sharing module's
 * web functions, building new ShareWebFunction and IsAppInstalledWebFunction objects on each call.
 */
package com.xd.sdk.sharing.isc

import androidx.annotation.Keep
import com.xd.sdk.core.isc.IscMethod
import com.xd.sdk.core.isc.IscService
import com.xd.sdk.sharing.webkit.IsAppInstalledWebFunction
import com.xd.sdk.sharing.webkit.ShareWebFunction
import com.xd.sdk.web.bridge.IWebFunction

/**
 * 分享模块的ISC接口定义
 *
 */
@Keep
@IscService("XDSharing")
object IscSharingService {

    @JvmStatic
    @IscMethod("providerWebFunctions")
    fun providerWebFunctions(): List<IWebFunction>{
        return listOf(
            ShareWebFunction(),
            IsAppInstalledWebFunction()
        )
    }
}
