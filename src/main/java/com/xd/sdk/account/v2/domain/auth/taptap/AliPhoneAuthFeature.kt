/*
 * Tries a one-key phone sign-in through the "XDThirdLoginCN" ISC service, then finishes with
 * TapSDKWrapper.login, feeding every outcome into authContext.callback. A token leads to a login
 * carrying phoneVerifyToken. No token leads to a confirm dialog or a plain login. A switch request
 * leads to a login with a preferred type. A service exception falls back to a default login.
 * IAuthFeature.isTapTapPostAuthEnable decides both the empty-token branch and the isPreApproved
 * option, and each branch records an sso_* label through LoginLogger.
 */
package com.xd.sdk.account.v2.domain.auth.taptap

import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.account.callback.IGetOneKeySignInTokenCallback
import com.xd.sdk.account.callback.SwitchType
import com.xd.sdk.account.ui.TapTapSignInConfirmDialogFragment
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.isc.IscException
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.taptap.wrapper.LoginResult
import com.xd.sdk.taptap.wrapper.TapSDKWrapper
import com.xd.sdk.taptap.wrapper.model.LoginOptions

/**
 * 阿里手机号授权功能
 */
class AliPhoneAuthFeature : IAuthFeature {

    /**
     * The checks short-circuit left to right, so the ISC availability call is made only in CN when
     * web login is reported.
     */
    override fun canHandle(authContext: AuthContext): Boolean {
        // 判断是否满足条件：CN 区 + Web 登录 + 阿里认证环境可用
        return XDConfigManager.getInstance().isRegionTypeCN() &&
                TapSDKWrapper.isWebLogin(authContext.activity) &&
                IAuthFeature.isAliPhoneAuthEnvAvailable()
    }

    override fun execute(authContext: AuthContext) {
        getAliPhoneAuthToken(authContext)
    }

    /**
     * Only IscException is caught here, from the lookup or the call.
     */
    private fun getAliPhoneAuthToken(authContext: AuthContext) {
        try {
            IscServiceManager.getService("XDThirdLoginCN")
                .getMethod("startAliOneKeySignIn")
                .call(
                    authContext.activity,
                    authContext.permissions,
                    object : IGetOneKeySignInTokenCallback {
                        // Raw values are passed on unchanged; masking and fallback decisions
                        // happen in handleTokenResult.
                        override fun onTokenResult(
                            token: String?,
                            extras: String?,
                            permissions: Array<String>?
                        ) {
                            handleTokenResult(authContext, token, extras, permissions)
                        }

                        // TapTapAuthImpl turns this into CancelException.
                        override fun onLoginCancel() {
                            authContext.callback.onLoginResult(LoginResult.Cancel)
                        }

                        override fun onLoginSwitch(switchType: SwitchType) {
                            // The when covers both SwitchType cases, giving the logged label. The
                            // login then uses switchType.type as preferLoginType with the
                            // configured permissions.
                            val switch = when (switchType) {
                                is SwitchType.Switch2Email -> "sso_email"
                                is SwitchType.Switch2Phone -> "sso_phone"
                            }
                            LoginLogger.getInstance().continueTapTapWebLoginPage(switch, null)
                            TapSDKWrapper.login(
                                activity = authContext.activity,
                                permissions = authContext.permissions,
                                options = LoginOptions(preferLoginType = switchType.type),
                                callbackWrapper = authContext.callback
                            )
                        }
                    }
                )
        } catch (e: IscException) {
            // Records "sso_fail" with the exception text before falling back to default
            // LoginOptions.
            val errorMsg = "get ali phone auth token error: $e"
            XDLogger.w(errorMsg)
            LoginLogger.getInstance().continueTapTapWebLoginPage("sso_fail", errorMsg)
            // 异常情况下使用默认登录方式
            TapSDKWrapper.login(
                activity = authContext.activity,
                permissions = authContext.permissions,
                options = LoginOptions(),
                callbackWrapper = authContext.callback
            )
        }
    }

    private fun handleTokenResult(
        authContext: AuthContext,
        token: String?,
        extras: String?,
        permissions: Array<String>?
    ) {
        // A non-empty token is logged as "***", so the real token text is not written to the log.
        if (EnvHelper.isLogDebuggable()) {
            val maskedToken = if (token.isNullOrEmpty()) token else "***"
            XDLogger.i("onTokenResult: $maskedToken, extras: $extras, permissions: ${permissions?.contentToString()}")
        }
        // Without a token, the post-auth flag chooses the path. When it is false, the confirm
        // dialog is shown. When it is true, a plain login starts, preferring permissions returned
        // by the callback over the configured list.
        if (token.isNullOrEmpty()) {
            // 用于补充打点信息
            LoginLogger.getInstance().continueTapTapWebLoginPage("sso_fail", extras)
            // 未获取到 token 之后，如果服务端没有开启优先走预审批，弹出 TapTap 登录确认框
            if (!IAuthFeature.isTapTapPostAuthEnable()) {
                // Closing the dialog ends the login as cancelled.
                val fragment = TapTapSignInConfirmDialogFragment.newInstance(object : TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener {
                    override fun onOneKeySignIn(permissionArray: Array<String>) {
                        TapSDKWrapper.login(
                            activity = authContext.activity,
                            permissions = authContext.permissions,
                            options = LoginOptions(),
                            callbackWrapper = authContext.callback
                        )
                    }

                    override fun onSignInCancel() {
                        authContext.callback.onLoginResult(LoginResult.Cancel)
                    }
                })
                if (!fragment.isAdded) {
                    fragment.show(authContext.activity.fragmentManager, "TapTapSignInConfirmDialogFragment")
                }
            } else {
                // 服务端开启优先走预审批，直接使用默认登录方式
                TapSDKWrapper.login(
                    activity = authContext.activity,
                    permissions = permissions ?: authContext.permissions,
                    options = LoginOptions(),
                    callbackWrapper = authContext.callback
                )
            }
            // Keeps the sso_success log and the token-carrying login below from running when there
            // is no token.
            return
        }
        // 用于补充打点信息
        LoginLogger.getInstance().continueTapTapWebLoginPage("sso_success", extras)
        // The token is passed as phoneVerifyToken, and isPreApproved is the inverse of the
        // post-auth flag. Permissions returned by the callback take precedence over the configured
        // list.
        TapSDKWrapper.login(
            activity = authContext.activity,
            permissions = permissions ?: authContext.permissions,
            options = LoginOptions(
                isPreApproved = !IAuthFeature.isTapTapPostAuthEnable(),
                phoneVerifyToken = token
            ),
            callbackWrapper = authContext.callback
        )
    }
}
