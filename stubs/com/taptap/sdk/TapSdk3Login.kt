// Stand-in for TapSDK 3's login (com.taptap.sdk: AccessToken, LoginManager, TapLoginHelper,
// TapPhoneLoginManager, RegionType, AccountGlobalError), a sign-in service. No TapTap account
// service is reachable in this build: a login ends in onLoginError.
package com.taptap.sdk

import android.app.Activity

class AccessToken(
    @JvmField val access_token: String?,
    @JvmField val kid: String?,
    @JvmField val mac_key: String?,
    @JvmField val scopeSet: Set<String>?,
) {
    companion object {
        internal var current: AccessToken? = null

        @JvmStatic
        fun getCurrentAccessToken(): AccessToken? = current
    }
}

class AccountGlobalError(message: String) : Exception(message)

class LoginManager private constructor() {
    var preApproved = false
        private set

    fun setPreApproved(value: Boolean) {
        preApproved = value
    }

    companion object {
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance() = instance
    }
}

enum class RegionType(private val host: String) {
    CN("https://www.taptap.cn"),
    IO("https://www.taptap.io");

    fun authorizeUrl(): String = "$host/oauth2/v1/authorize"
}

object TapLoginHelper {
    interface TapLoginResultCallback {
        fun onLoginCancel()
        fun onLoginError(accountGlobalError: AccountGlobalError?)
        fun onLoginSuccess(tapAccessToken: AccessToken?)
    }

    private var callback: TapLoginResultCallback? = null

    @JvmStatic
    fun registerLoginCallback(callback: TapLoginResultCallback) {
        this.callback = callback
    }

    @JvmStatic
    fun unregisterLoginCallback() {
        callback = null
    }

    @JvmStatic
    fun startTapLogin(activity: Activity, vararg permissions: String) {
        callback?.onLoginError(AccountGlobalError("TapTap sign-in is not available"))
    }
}

class TapPhoneLoginManager private constructor() {
    fun interface ClientLoginCallback {
        fun onClientLogin(permissions: Array<String>)
    }

    interface PhoneLoginCallback {
        fun continueWebLogin(phoneVerifyToken: String?, preferLoginType: String?, vararg permissions: String)
    }

    private var clientLoginCallback: ClientLoginCallback? = null
    var phoneLoginCallback2: PhoneLoginCallback? = null

    fun registerClientLoginCallback2(callback: ClientLoginCallback) {
        clientLoginCallback = callback
    }

    fun removeClientLoginCallback() {
        clientLoginCallback = null
    }

    companion object {
        private val instance = TapPhoneLoginManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
