/*
 * Runs TapTap login as an RxJava Single and turns its outcome into a UnionToken or a
 * LoginException. authorize stores the Single's emitter, resets pre-approval and may register a
 * CN-region phone-login fallback. It also clears the web auth cookie when needed, registers the
 * result callback and then starts login. The callback emits on the stored emitter and then calls
 * releaseTapLogin, which undoes the registrations. The fallback asks the "XDThirdLoginCN" service,
 * through IscServiceManager, for a one-key sign-in token and hands the token, switch type or error
 * to the phone-login callback's continueWebLogin.
 */
package com.xd.intl.account.v2.domain.auth

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent

import com.taptap.sdk.AccessToken
import com.taptap.sdk.AccountGlobalError
import com.taptap.sdk.LoginManager
import com.taptap.sdk.TapLoginHelper
import com.taptap.sdk.TapPhoneLoginManager
import com.tds.common.isc.IscException
import com.tds.common.isc.IscServiceManager
import com.tds.common.utils.TapGameUtil
import com.xd.intl.account.callback.IGetOneKeySignInTokenCallback
import com.xd.intl.account.callback.SwitchType
import com.xd.intl.account.utils.TapOneKeySignInHelper
import com.xd.intl.account.v2.base.AuthTask
import com.xd.intl.account.v2.domain.model.LoginException
import com.xd.intl.account.v2.domain.model.TapUnionToken
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.safeOnError
import com.xd.intl.common.utils.safeOnSuccess
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger

import io.reactivex.Single
import io.reactivex.SingleEmitter

class TapTapAuthImpl : AuthTask {

    /**
     * Shared between authorize and the login callback; each authorize call overwrites it, so
     * results go to the most recent subscriber's emitter.
     */
    private var resultEmitter: SingleEmitter<UnionToken>? = null

    override fun authorize(fragment: Fragment): Single<UnionToken> {
        return Single.create { emitter ->
            resultEmitter = emitter
            LoginManager.getInstance().setPreApproved(false)
            // Without an attached activity nothing is started and the Single fails.
            fragment.activity?.let { activity ->
                registerAliAuthFallbackLoginCallback(activity)
                clearTapWebAuthCookie(activity)
                // Registered before startTapLogin so that every result of this login reaches the
                // callback that emits to resultEmitter.
                TapLoginHelper.registerLoginCallback(generateTapLoginResultCallback())
                TapLoginHelper.startTapLogin(activity, *TapOneKeySignInHelper.getXDConfigTapPermissionList())
            } ?: emitter.safeOnError(LoginException.ThirdPartyAuthException("fragment is not attached to an activity"))
        }
    }

    private fun clearTapWebAuthCookie(context: Context) {
        if (XDConfigManager.getInstance().isRegionTypeCN() && !TapGameUtil.isTapTapInstalled(context)) {
            TapOneKeySignInHelper.clearTapWebAuthCookie()
        }
    }

    private fun generateTapLoginResultCallback(): TapLoginHelper.TapLoginResultCallback {
        return object : TapLoginHelper.TapLoginResultCallback {

            override fun onLoginSuccess(token: AccessToken?) {
                // A disposed emitter means the subscriber is gone; this path returns without
                // emitting, after calling releaseTapLogin.
                if (resultEmitter?.isDisposed == true) {
                    XDLogger.w("OtpLogin emitter is disposed")
                    releaseTapLogin()
                    return
                }
                // Carries the entry type, the token's kid and mac_key, and the comma-joined scopes
                // from convertTapAccessToken.
                resultEmitter?.safeOnSuccess(
                    TapUnionToken(LoginEntryType.TAP_TAP.type, token?.kid, token?.mac_key, convertTapAccessToken(token))
                )
                releaseTapLogin()
            }

            override fun onLoginCancel() {
                if (resultEmitter?.isDisposed == true) {
                    XDLogger.w("OtpLogin emitter is disposed")
                    releaseTapLogin()
                    return
                }
                resultEmitter?.safeOnError(LoginException.CancelException())
                releaseTapLogin()
            }

            override fun onLoginError(accountError: AccountGlobalError?) {
                if (resultEmitter?.isDisposed == true) {
                    XDLogger.w("OtpLogin emitter is disposed")
                    releaseTapLogin()
                    return
                }
                // A null error is reported with the fixed message "unknown error".
                resultEmitter?.safeOnError(LoginException.ThirdPartyAuthException(accountError?.toJsonString() ?: "unknown error"))
                releaseTapLogin()
            }

        }
    }

    // Joins the granted scopes into a comma-separated list
    private fun convertTapAccessToken(token: AccessToken?): String {
        // For scopes {"public_profile","user_friends"} this returns "public_profile,user_friends";
        // a null token or an empty scope set gives "".
        val sb = StringBuilder()
        token?.scopeSet?.toList()?.takeIf { it.isNotEmpty() }?.forEachIndexed { index, scope ->
            sb.append(scope)
            // The comma is left out after the last index, so there is never a trailing separator.
            if (index != token.scopeSet.size - 1) {
                sb.append(",")
            }
        }
        return sb.toString()
    }

    // In the CN region, falls back to Ali one-key sign-in when its environment is available
    private fun registerAliAuthFallbackLoginCallback(activity: Activity) {
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            // The service result is cast to Boolean; an IscException counts as unavailable, so no
            // fallback is registered.
            val isCurrentAvailable = try {
                IscServiceManager.service("XDThirdLoginCN")
                    .method("isEnvAvailable")
                    .call() as Boolean
            } catch (e: IscException) {
                XDLogger.w("get ali phone auth current process available error: $e")
                false
            }
            if (!isCurrentAvailable) return
            // Runs when the TapTap phone-login flow asks the client to log in, passing the
            // permissions it wants.
            TapPhoneLoginManager.getInstance().registerClientLoginCallback2 { permission ->
                startAliAuthFallbackLogin(activity, permission)
            }
        }
    }

    private fun startAliAuthFallbackLogin(activity: Activity, permissions: Array<String>?) {
        try {
            IscServiceManager.service("XDThirdLoginCN")
                .method("startAliOneKeySignIn")
                .call(activity, permissions, object : IGetOneKeySignInTokenCallback {
                    override fun onTokenResult(token: String?, extras: String?, grantedPermissions: Array<out String>?) {
                        // Forwards the originally requested permissions rather than
                        // grantedPermissions.
                        continueWebLogin(token, null, extras, permissions)
                    }

                    override fun onLoginSwitch(switchType: SwitchType) {
                        continueWebLogin(null, switchType, null, null)
                    }

                    override fun onLoginCancel() {
                        // A user cancel in the one-key flow is passed on as a cancel of the
                        // phone-login callback, without a web-login step.
                        TapPhoneLoginManager.getInstance().phoneLoginCallback2?.cancelLogin()
                    }
                })

        } catch (e: IscException) {
            val extras = "get ali phone auth token error: $e"
            XDLogger.w(extras)
            // If the service call fails, web login still continues with no token and the error
            // text as extras.
            continueWebLogin(null, null, extras, null)
        }
    }

    private fun continueWebLogin(
        token: String?,
        switchType: SwitchType?,
        extras: String?,
        permissions: Array<out String>?,
    ) {
        // The token is logged only in debuggable builds.
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.i("onTokenResult: $token, onLoginSwitch: $switchType, extras: $extras, permissions: ${permissions?.contentToString()}")
        }
        // With no token, the log label depends on the switch: Switch2Email gives "sso_email",
        // Switch2Phone gives "sso_phone", and null (error path) gives "sso_fail".
        if (token.isNullOrEmpty()) {
            TapPhoneLoginManager.getInstance().phoneLoginCallback2?.let { callback2 ->
                val loginType = when (switchType) {
                    is SwitchType.Switch2Email -> "sso_email"
                    is SwitchType.Switch2Phone -> "sso_phone"
                    else -> "sso_fail"
                }
                LoginLogger.getInstance().continueTapTapWebLoginPage(loginType, extras)
                // A null permission list is spread as an empty vararg.
                callback2.continueWebLogin(null, switchType?.type, *(permissions ?: emptyArray()))
            }
            return
        }
        // Nothing is logged or continued if no phone-login callback is registered.
        TapPhoneLoginManager.getInstance().phoneLoginCallback2?.let { callback2 ->
            LoginLogger.getInstance().continueTapTapWebLoginPage("sso_success", extras)
            callback2.continueWebLogin(token, switchType?.type, *(permissions ?: emptyArray()))
        }
    }

    /**
     * Undoes both callback registrations made in authorize and resets pre-approval to its starting
     * value.
     */
    private fun releaseTapLogin() {
        TapLoginHelper.unregisterLoginCallback()
        TapPhoneLoginManager.getInstance().removeClientLoginCallback()
        LoginManager.getInstance().setPreApproved(false)
    }

    /**
     * No activity-result handling happens here; outcomes arrive through the registered login
     * callback.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
