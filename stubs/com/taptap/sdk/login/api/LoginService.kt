// Stand-in for the TapTap SDK login module: the login service other TapTap modules find through
// ServiceManager.
package com.taptap.sdk.login.api

import android.app.Activity
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.servicemanager.ServiceManager

interface LoginService : ServiceManager.Service {
    val currentTapAccount: TapTapAccount?

    fun logout()

    fun <T> loginWithScopes(activity: Activity, scopes: Array<String>, callback: TapTapCallback<T>, type: Class<T>)
}
