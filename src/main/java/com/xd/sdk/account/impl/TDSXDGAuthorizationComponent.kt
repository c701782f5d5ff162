package com.xd.sdk.account.impl

import com.xd.sdk.taptap.wrapper.TapSDKWrapper

/**
 * The third-party authorization behind the XD login.
 */
object TDSXDGAuthorizationComponent {

    /**
     * Drops the TapTap user that authorized the login.
     */
    fun clearToken() {
        TapSDKWrapper.logout()
    }
}
