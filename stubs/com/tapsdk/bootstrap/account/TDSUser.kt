// Stand-in for TapSDK 3's account user (com.tapsdk.bootstrap.account.TDSUser): logging out
// clears the TapTap token of the TapSDK 3 login stand-in.
package com.tapsdk.bootstrap.account

import com.taptap.sdk.AccessToken

object TDSUser {
    @JvmStatic
    fun logOut() {
        AccessToken.current = null
    }
}
