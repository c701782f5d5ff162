/*
 * Turns a TapTap sign-in into a UnionToken delivered through an RxJava Single. authorize keeps the
 * Single's emitter in a field and then picks a path. One path starts TapTap login directly. In the
 * CN region, it either shows a confirmation dialog first, or registers a phone-login hook that
 * gets a one-key carrier token through the "XDThirdLoginCN" ISC service and hands it to the TapTap
 * phone login callback. The TapTap result callback completes the stored emitter and then undoes
 * the registrations and the pre-approved flag.
 */
package com.xd.intl.account.v2.domain.auth

import android.app.Activity
import android.app.Fragment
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
import com.xd.intl.account.ui.TapTapSignInConfirmActivity
import com.xd.intl.account.ui.TapTapSignInConfirmDialogFragment
import com.xd.intl.account.utils.TapOneKeySignInHelper
import com.xd.intl.account.utils.TapSignInConfirmManager
import com.xd.intl.account.v2.base.AuthTask
import com.xd.intl.account.v2.domain.model.LoginException
import com.xd.intl.account.v2.domain.model.TapUnionToken
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.utils.safeOnError
import com.xd.intl.common.utils.safeOnSuccess
import io.reactivex.Single
import io.reactivex.SingleEmitter

class TapTapPreApproveImpl : AuthTask {

    /**
     * Replaced on every authorize call and read by the login callbacks, so only the most recent
     * Single receives a result.
     */
    private var resultEmitter: SingleEmitter<UnionToken>? = null

    /**
     * A new callback is built each time startTapLogin registers one. When the subscriber has
     * already disposed, each branch calls releaseTapLogin and returns early without emitting.
     */
    private fun generateTapLoginResultCallback() = object : TapLoginHelper.TapLoginResultCallback {
        override fun onLoginSuccess(token: AccessToken?) {
            if (resultEmitter?.isDisposed == true) {
                XDLogger.w("OtpLogin emitter is disposed")
                releaseTapLogin()
                return
            }
            // macKey and kid are copied from the token when present, and tokenScope is the
            // comma-joined scope list.
            resultEmitter?.safeOnSuccess(
                TapUnionToken(
                    type = LoginEntryType.TAP_TAP.type,
                    macKey = token?.mac_key,
                    kid = token?.kid,
                    tokenScope = convertTapAccessToken(token)
                )
            )
            // Runs after emitting so the next attempt starts with no leftover callbacks and with
            // pre-approval off.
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

        override fun onLoginError(error: AccountGlobalError?) {
            if (resultEmitter?.isDisposed == true) {
                XDLogger.w("OtpLogin emitter is disposed")
                releaseTapLogin()
                return
            }
            // The error's JSON text becomes the exception message, or "unknown error" when the
            // error is null.
            resultEmitter?.safeOnError(LoginException.ThirdPartyAuthException(error?.toJsonString() ?: "unknown error"))
            releaseTapLogin()
        }
    }

    /**
     * Reverses what authorize and startTapLogin set up: the TapTap result callback, the client
     * phone-login hook and the CN pre-approval flag.
     */
    private fun releaseTapLogin() {
        TapLoginHelper.unregisterLoginCallback()
        TapPhoneLoginManager.getInstance().removeClientLoginCallback()
        LoginManager.getInstance().setPreApproved(false)
    }

    private fun startTapLogin(activity: Activity, permissions: Array<out String>) {
        TapLoginHelper.registerLoginCallback(generateTapLoginResultCallback())
        TapLoginHelper.startTapLogin(activity, *permissions)
    }

    /**
     * Joins scopes with commas and no trailing comma, so {"basic_info","user_friends"} gives
     * "basic_info,user_friends". A null token, a null set or an empty set gives an empty string.
     */
    private fun convertTapAccessToken(accessToken: AccessToken?) = buildString {
        accessToken?.scopeSet?.ifEmpty { null }?.forEachIndexed { index, permission ->
            append(permission)
            if (index != accessToken.scopeSet.size - 1) {
                append(",")
            }
        }
    }

    // 国内移动运营商authToken转为Tap SDK账号操作
    private fun continueWebLogin(
        activity: Activity,
        tokenResult: String?,
        onLoginSwitch: SwitchType?,
        extras: String?,
        permissions: Array<String>?
    ) {
        // Logs only in debuggable builds, and prints a placeholder instead of the token.
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.i("onTokenResult: ${tokenResult?.let { "<redacted>" }}, onLoginSwitch: $onLoginSwitch, extras: $extras, permissions: ${permissions?.contentToString()}")
        }
        // A null or empty token means no carrier token is available. With a switch request, only
        // the switch type goes on with a null token; otherwise the user is sent to a confirmation
        // screen.
        if (tokenResult.isNullOrEmpty()) {
            if (onLoginSwitch != null) {
                val phoneLoginCallback = TapPhoneLoginManager.getInstance()
                val cb = phoneLoginCallback.phoneLoginCallback2
                cb?.let {
                    // The page name for the logger is "sso_phone" for a phone switch, "sso_email"
                    // for an email switch and "sso_fail" for any other switch type.
                    val pageName = when (onLoginSwitch) {
                        is SwitchType.Switch2Phone -> "sso_phone"
                        is SwitchType.Switch2Email -> "sso_email"
                        else -> "sso_fail"
                    }
                    LoginLogger.getInstance().continueTapTapWebLoginPage(pageName, extras)
                    it.continueWebLogin(null, onLoginSwitch.type, *(permissions ?: emptyArray()))
                }
            } else {
                // The listener is registered before the screen starts so that the screen can reach
                // it. Both branches remove it after acting, so it cannot fire for a later screen.
                TapSignInConfirmManager.getInstance().registerSignInConfirmListener(object : TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener {
                    override fun onOneKeySignIn(permissionArray: Array<out String>) {
                        val phoneLoginCallback = TapPhoneLoginManager.getInstance()
                        val cb = phoneLoginCallback.phoneLoginCallback2
                        cb?.let {
                            LoginLogger.getInstance().continueTapTapWebLoginPage("sso_fail", extras)
                            cb.continueWebLogin(null, null, *permissionArray)
                        }
                        TapSignInConfirmManager.getInstance().removeSignInConfirmListener()
                    }

                    override fun onSignInCancel() {
                        val phoneLoginCallback = TapPhoneLoginManager.getInstance()
                        val cb = phoneLoginCallback.phoneLoginCallback2
                        cb?.let {
                            it.cancelLogin()
                        }
                        TapSignInConfirmManager.getInstance().removeSignInConfirmListener()
                    }
                })
                // Opens a separate Activity here, unlike authorize, which shows a dialog fragment.
                val i = Intent(activity, TapTapSignInConfirmActivity::class.java)
                activity.startActivity(i)
            }
            return
        }
        // With a token, the token, any switch type and the permissions go to the phone login
        // callback, logged as "sso_success". If no callback is registered, nothing is forwarded.
        val phoneLoginCallback = TapPhoneLoginManager.getInstance()
        val cb = phoneLoginCallback.phoneLoginCallback2
        cb?.let {
            LoginLogger.getInstance().continueTapTapWebLoginPage("sso_success", extras)
            cb.continueWebLogin(tokenResult, onLoginSwitch?.type, *(permissions ?: emptyArray()))
        }
    }

    private fun getAliPhoneAuthToken(activity: Activity, permissions: Array<String>) {
        try {
            // Invoked by service and method name. If the call cannot be made, an IscException is
            // thrown and handled below.
            IscServiceManager.service("XDThirdLoginCN")
                .method("startAliOneKeySignIn")
                .call(activity, permissions, object : IGetOneKeySignInTokenCallback {
                    override fun onTokenResult(tokenResult: String?, extras: String?, tokenPermissions: Array<String>?) {
                        // Passes on the permissions originally requested, not the tokenPermissions
                        // given to this callback.
                        continueWebLogin(activity, tokenResult, null, extras, permissions)
                    }

                    override fun onLoginSwitch(switchType: SwitchType) {
                        continueWebLogin(activity, null, switchType, null, null)
                    }

                    override fun onLoginCancel() {
                        val phoneLoginCallback = TapPhoneLoginManager.getInstance()
                        val cb = phoneLoginCallback.phoneLoginCallback2
                        cb?.let {
                            cb.cancelLogin()
                        }
                    }
                })
        } catch (e: IscException) {
            val errMsg = "get ali phone auth token error: $e"
            XDLogger.w(errMsg)
            // Falls back to the no-token, no-switch path, which opens the confirmation screen,
            // with the error text passed as extras for the logger.
            continueWebLogin(activity, null, null, errMsg, null)
        }
    }

    /**
     * Treats any ISC failure as the carrier environment being unavailable.
     */
    private fun isAliPhoneAuthEnvAvailable(): Boolean {
        return try {
            IscServiceManager.service("XDThirdLoginCN")
                .method("isEnvAvailable")
                .call() as Boolean
        } catch (e: IscException) {
            XDLogger.w("get ali phone auth current process available error: $e")
            false
        }
    }

    override fun authorize(fragment: Fragment): Single<UnionToken> {
        return Single.create {
            resultEmitter = it
            // With no attached activity the Single fails.
            val activity = fragment.activity ?: run {
                it.safeOnError(LoginException.ThirdPartyAuthException("fragment is not attached to an activity"))
                return@create
            }
            if (XDConfigManager.getInstance().isRegionTypeCN) {
                // Pre-approval is switched on only for CN, and releaseTapLogin switches it back
                // off.
                LoginManager.getInstance().setPreApproved(true)
                TapOneKeySignInHelper.clearTapWebAuthCookie()
                // When the TapTap app is installed or carrier auth is unavailable, the
                // confirmation dialog decides the outcome. Confirming starts TapTap login with the
                // chosen permissions, and cancelling fails the Single.
                if (TapGameUtil.isTapTapInstalled(activity) || !isAliPhoneAuthEnvAvailable()) {
                    val confirmDialog = TapTapSignInConfirmDialogFragment.newInstance(object : TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener {
                        override fun onOneKeySignIn(permissionArray: Array<out String>) {
                            startTapLogin(activity, permissionArray)
                        }

                        override fun onSignInCancel() {
                            resultEmitter?.safeOnError(LoginException.CancelException())
                            releaseTapLogin()
                        }
                    })
                    // Keeps the same dialog instance from being shown a second time.
                    if (!confirmDialog.isAdded) {
                        confirmDialog.show(activity.fragmentManager, "TapTapSignInConfirmDialogFragment")
                    }
                    return@create
                }
                // The hook runs the carrier-token flow when TapTap phone login requests a client
                // login. Execution then falls through to startTapLogin.
                if (isAliPhoneAuthEnvAvailable()) {
                    TapPhoneLoginManager.getInstance().registerClientLoginCallback2 { permissions ->
                        getAliPhoneAuthToken(activity, permissions)
                    }
                }
            }
            // Reached outside CN, or in CN when the app is not installed and the carrier
            // environment is available.
            startTapLogin(activity, TapOneKeySignInHelper.getXDConfigTapPermissionList())
        }
    }

    /**
     * Nothing to handle here, because results arrive through the TapLoginHelper callback.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = Unit
}
