/*
 * Keeps a process-wide flag for whether login has succeeded, and offers a logout that clears all
 * session state. Logout order matters. An API-triggered logout logs, shows a toast and reports
 * status 0. Agreement state is cleared while the user still exists. The user store, authorization
 * token and TapTap session are cleared next. The Tap compliance exit runs only if the login flag
 * is still set, and the flag is reset last.
 */
package com.xd.sdk.account.utils

import android.app.Activity

import com.xd.sdk.account.XDAccountCore
import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.account.impl.TDSXDGAuthorizationComponent
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.common.utils.AgreementManager
import com.xd.sdk.common.utils.Res
import com.xd.sdk.core.utils.ToastUtils
import com.xd.sdk.taptap.wrapper.TapSDKWrapper

import kotlin.LazyThreadSafetyMode

class UserManager {
    private var isLogin = false
    companion object{
        /**
         * SYNCHRONIZED lazy initialisation creates a single instance even when first accessed from
         * several threads.
         */
        private val mInstance: UserManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            UserManager()
        }
        fun getInstance(): UserManager {
            return mInstance
        }

        fun logout(
            context: Activity?,
            logoutType: String,
            isFromApiCall: Boolean = false
        ) {
            if (isFromApiCall) {
                LoginLogger.getInstance().logout(logoutType)
                context?.let { it ->
                    ToastUtils.showShort(it, Res.getStringValue(it, "tds_logout"))
                }
                XDAccountCore.getInstance().userStatusCallback?.userStatusChange(
                    0, ""
                )
            }

            // This must run before GlobalUserStore.logout below, because once the user is cleared
            // the agreement state is never cleared.
            if(GlobalUserStore.getCurrentXDUser()!=null&& context != null) {
                AgreementManager.instance.clear(context) {
                    // 清除协议状态，仅清除，通过 API 调用触发登出行为的通知登出结果
                    if (isFromApiCall) {
                        XDAccountCore.getInstance().userStatusCallback?.userStatusChange(
                            3, ""
                        )
                    }
                }
            }
            GlobalUserStore.logout()

            TDSXDGAuthorizationComponent.clearToken()
            // 第三方插件退出登录登出
            TapSDKWrapper.logout()

            // Reads the flag before it is reset on the next step; reversing the two would skip the
            // compliance exit.
            if (UserManager.getInstance().isLogin()) {
                TapComplianceHelper.exit()
            }
            // 重置登录状态
            UserManager.getInstance().setUserLogin(false)
        }
    }

    fun isLogin(): Boolean {
        return isLogin
    }

    /**
     * 是否已经调用成功过 Login 接口，用于在游戏结束前判断是否需要退出 Tap 实名
     */
    fun setUserLogin(login: Boolean) {
        isLogin = login
    }

}
