/*
 * Exposes account operations under the "XDAccount" service name, with each method registered under
 * the name in its IscMethod annotation. Every method is a thin pass-through to the XDAccountCore
 * singleton, UserManager or LoginLogger. @Keep stops code shrinkers from removing or renaming
 * these members, and @JvmStatic makes them real static methods on the object's class. The two
 * status-change methods deliver only when XDAccountCore has a userStatusCallback, which
 * isCallbackSet reports.
 */
package com.xd.sdk.account.isc

import android.app.Activity

import androidx.annotation.Keep

import com.xd.sdk.account.XDAccountCore
import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.account.utils.UserManager
import com.xd.sdk.account.webkit.GetAccessTokenFunction
import com.xd.sdk.common.bean.XDGUser
import com.xd.sdk.common.callback.Callback
import com.xd.sdk.common.data.model.InitParams
import com.xd.sdk.common.entities.LoginEntryType
import com.xd.sdk.core.isc.IscMethod
import com.xd.sdk.core.isc.IscService
import com.xd.sdk.web.bridge.IWebFunction

import kotlin.jvm.JvmStatic

/**
 * 账号模块注册的isc服务
 */
@IscService("XDAccount")
@Keep
object IscXDAccountService {

    @IscMethod("bindByType")
    @JvmStatic
    fun bindByType(
        activity: Activity,
        loginEntryType: LoginEntryType,
        callback: Callback<Boolean>
    ) {
        val instance = XDAccountCore.getInstance()
        // Adapts the core's two-argument lambda to the Callback interface, passing success and
        // error through unchanged.
        instance.bindByType(activity, loginEntryType) { success, error ->
            callback.onCallback(success, error)
        }
    }

    /**
     * 获取账号相关的webview接口列表
     */
    @IscMethod("getAccountWebFunctions")
    @JvmStatic
    fun getAccountWebFunctions(): List<IWebFunction> {
        // Returns a fresh single-element list holding a new GetAccessTokenFunction on every call.
        return listOf(GetAccessTokenFunction())
    }

    @IscMethod("getCurrentUser")
    @JvmStatic
    fun getCurrentUser(): XDGUser? {
        val instance = XDAccountCore.getInstance()
        return instance.getCurrentUser()
    }

    @IscMethod("getLoginLoggerEventSessionId")
    @JvmStatic
    fun getLoginLoggerEventSessionId(): String {
        return LoginLogger.getInstance().eventSessionId
    }

    @IscMethod("init")
    @JvmStatic
    fun init(activity: Activity, initParams: InitParams) {
        // The activity and initParams arguments are not passed on, because the core's init takes
        // no arguments.
        val instance = XDAccountCore.getInstance()
        instance.init()
    }

    @IscMethod("isCallbackSet")
    @JvmStatic
    fun isCallbackSet(): Boolean {
        val instance = XDAccountCore.getInstance()
        // True only when a userStatusCallback is registered. Without one,
        // onSupportUnreadMessageChanged and onUserStatusChanged deliver nothing.
        return instance.userStatusCallback != null
    }

    @IscMethod("isLogin")
    @JvmStatic
    fun isLogin(): Boolean {
        return UserManager.getInstance().isLogin()
    }

    @IscMethod("loginByType")
    @JvmStatic
    fun loginByType(
        activity: Activity,
        loginEntryType: LoginEntryType,
        callback: Callback<XDGUser>
    ) {
        val instance = XDAccountCore.getInstance()
        instance.loginByType(activity, loginEntryType, callback)
    }

    @IscMethod("loginFailEvent")
    @JvmStatic
    fun loginFailEvent(loginFailMsg: String?) {
        val instance = LoginLogger.getInstance()
        instance.loginFailed(loginFailMsg)
    }

    @IscMethod("loginSuccessEvent")
    @JvmStatic
    fun loginSuccessEvent() {
        val instance = LoginLogger.getInstance()
        instance.loginSuccess()
    }

    @IscMethod("onSupportUnreadMessageChanged")
    @JvmStatic
    fun onSupportUnreadMessageChanged(hasUnread: Boolean) {
        // Nothing is delivered while userStatusCallback is null. The message sent alongside the
        // code is always an empty string.
        val instance = XDAccountCore.getInstance()
        // 5: 有未读客服消息, 4: 无未读客服消息
        instance.userStatusCallback?.userStatusChange(
            if (hasUnread) 5
            else 4, ""
        )
    }

    @IscMethod("onUserStatusChanged")
    @JvmStatic
    fun onUserStatusChanged(statusCode: Int, message: String?) {
        val instance = XDAccountCore.getInstance()
        // The code and a possibly null message go to the callback unchanged.
        instance.userStatusCallback?.userStatusChange(statusCode, message)
    }
}
