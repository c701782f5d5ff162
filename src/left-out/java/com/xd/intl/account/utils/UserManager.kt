/*
 * Keeps a login flag on a lazily created shared UserManager and performs logout. logout first
 * handles an API-initiated logout by logging it, showing a toast and sending a status callback. It
 * then clears agreements for the current user. Finally it always clears the stored user, the
 * authorization token and the TapSDK user, and resets the flag.
 */
package com.xd.intl.account.utils

import android.app.Activity
import com.xd.intl.account.XDGAccount
import com.xd.intl.account.impl.TDSXDGAuthorizationComponent
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.AgreementManager
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.TapSDKHelper
import com.xd.intl.common.utils.ToastUtils

class UserManager {
    private var isLogin = false

    fun isLogin(): Boolean {
        return this.isLogin
    }

    fun setUserLogin(isLogin: Boolean) {
        this.isLogin = isLogin
    }

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            UserManager()
        }

        /**
         * Logs out the current user and clears the stored account and tokens.
         */
        fun logout(
            activity: Activity?,
            logoutType: String,
            isFromApiCall: Boolean = false
        ) {
            // Only API-initiated logouts log, toast and fire the 36865 callback; the toast is
            // skipped when activity is null.
            if (isFromApiCall) {
                LoginLogger.getInstance()
                    .logout(logoutType)
                if (activity != null) {
                    ToastUtils.showShort(
                        activity, Res.getStringValue(activity, "tds_logout")
                    )
                }
                XDGAccount.getUserStatusChangeCallback()?.userStatusChange(
                    36865, ""
                )
            }
            // This check has to run before GlobalUserStore.logout below, since afterwards no
            // current user remains. The 8193 callback fires from AgreementManager's completion,
            // and only for API calls.
            if (GlobalUserStore.getCurrentXDUser() != null && activity != null) {
                AgreementManager.instance.clear(
                    activity
                ) {
                    if (isFromApiCall) {
                        XDGAccount.getUserStatusChangeCallback()?.userStatusChange(
                            8193, ""
                        )
                    }
                }
            }
            // 无论哪个端退出登录都清除账号
            GlobalUserStore.logout()
            TDSXDGAuthorizationComponent.clearToken()
            TapSDKHelper.tdsUserLogout()
            // The flag is reset last, after the user store, token and TapSDK user have been
            // cleared.
            instance.setUserLogin(false)
        }
    }
}
