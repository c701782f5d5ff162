/*
 * Refreshes and checks third-party login tokens; the refresh itself only touches Facebook.
 * updateThirdPlatformToken is the throttled entry point: it needs a current user and compares a
 * stored timestamp with now. The first call only records the time. Later calls refresh once more
 * than a day has passed, then store the new time. isTokenActiveWithType picks a check by login
 * type. Any thrown error or unsupported type counts as active, so only a definite negative from a
 * platform SDK yields false.
 */
package com.xd.sdk.account.utils

import com.facebook.AccessToken
import com.facebook.FacebookException
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.entities.LoginEntryType
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.common.utils.LocalCacheManager
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.taptap.wrapper.TapSDKWrapper

object ThirdPartyTokenManager {

    /**
     * Reports through the callback: null when the refresh succeeds, code 60001 when it fails or
     * anything throws, and code 60003 when there is no active token to refresh.
     */
    private fun updateFacebookToken(callback: ((XDGError?) -> Unit)?) {
        try {
            if (AccessToken.isCurrentAccessTokenActive()) {
                AccessToken.refreshCurrentAccessTokenAsync(object : AccessToken.AccessTokenRefreshCallback {
                    override fun OnTokenRefreshed(accessToken: AccessToken?) {
                        XDLogger.i("refresh FB token OnTokenRefreshed")
                        callback?.invoke(null)
                    }

                    override fun OnTokenRefreshFailed(exception: FacebookException?) {
                        XDLogger.e("refresh FB token OnTokenRefreshFailed: ${exception?.message}")
                        callback?.invoke(XDGError(60001, exception?.message ?: "refresh facebook token failed, unknown error"))
                    }
                })
            } else {
                XDLogger.w("Facebook token is not active")
                callback?.invoke(XDGError(60003, "Facebook token is not active"))
            }
        } catch (e: Throwable) {
            XDLogger.w("updateFacebookToken error: ${e.message}")
            callback?.invoke(XDGError(60001, e.message ?: "update facebook token failed, unknown error"))
        }
    }

    /**
     * Facebook is the only platform refreshed here, and the callback may be omitted.
     */
    fun updateThirdPlatformTokenWithCallback(callback: ((XDGError?) -> Unit)? = null) {
        updateFacebookToken(callback)
    }

    /**
     * Returns null when no current token exists or reading it throws; otherwise a read-only map
     * with the token and user id.
     */
    fun getFBTokenValueMap(): Map<String, String>? {
        return try {
            AccessToken.getCurrentAccessToken()?.let {
                mutableMapOf<String, String>().apply {
                    this["access_token"] = it.token
                    this["userID"] = it.userId
                }.toMap()
            }
        } catch (e: Throwable) {
            XDLogger.w("getFBToken error: ${e.message}")
            null
        }
    }

    /**
     * Returns true whenever a check throws, so an error never logs the user out by itself.
     */
    fun isTokenActiveWithType(loginEntryType: LoginEntryType): Boolean {
        if (LoginEntryType.TAP_TAP == loginEntryType) {
            // Tap 登录状态直接通过 SDK 本身的接口返回
            return TapSDKWrapper.isTokenActive()
        } else if (LoginEntryType.FACEBOOK == loginEntryType) {
            return try {
                AccessToken.isCurrentAccessTokenActive()
            } catch (e: Throwable) {
                XDLogger.e("check Facebook token active error: ${e.message}")
                true
            }
        } else if (LoginEntryType.TWITTER == loginEntryType) {
            return try {
                // The Twitter check is looked up by service and method name at run time; a missing
                // service or a non-Boolean result is caught and treated as active.
                IscServiceManager.getService("XDThirdLogin")
                    .getMethod("isTwitterTokenActive")
                    .call() as Boolean
            } catch (e: Throwable) {
                XDLogger.e("check Twitter token active error: ${e.message}")
                true
            }
        }
        XDLogger.w("${loginEntryType.name} type is unsupported to check currently on Native SDK, default is true")
        return true
    }

    fun updateThirdPlatformToken() {
        // 更新第三方平台的登录 token 有效性
        if (GlobalUserStore.getCurrentXDUser() != null) {
            val lastUpdateTime = LocalCacheManager.getLastUpdateTokenTime()
            val curTime = System.currentTimeMillis()
            // A stored 0 means nothing has been recorded yet, so this run only stores now and does
            // not refresh; the first refresh comes more than a day later.
            if (lastUpdateTime == 0L) {
                LocalCacheManager.setUpdateTokenTime(curTime)
            } else if ((curTime - lastUpdateTime) > 1000 * 60 * 60 * 24) { //超过1天
                updateThirdPlatformTokenWithCallback { LocalCacheManager.setUpdateTokenTime(curTime) }
            }
        }
    }
}
