/*
 * Runs a one-key sign-in flow and reports every outcome through callback. login checks the context
 * and whether the helper's environment is available. It then shows loading and opens the sign-in
 * page, or reports the problem straight away. openOneKeySignInPage installs a click handler on the
 * page UI and asks for a token with a listener, whose success and failure paths end in a token,
 * error extras, a cancel or a switch. The shared AliPhoneAuthApiHelper singleton holds the page
 * and the selected permissions across these steps.
 */
package com.xd.third.logincn.impl

import android.app.Activity
import android.content.Context

import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.account.callback.IGetOneKeySignInTokenCallback
import com.xd.sdk.account.callback.SwitchType
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import com.xd.third.logincn.util.AliPhoneAuthApiHelper

import org.json.JSONException
import org.json.JSONObject

/**
 * 阿里一键登录实现
 */
class AliOneKeySignInImpl(
    private val context: Context?,
    private val permissions: Array<String>?,
    private val callback: IGetOneKeySignInTokenCallback
) {
    /**
     * 一键登录
     */
    fun login() {
        XDLogger.i("[AuthorizationLogger] One Key Sign In")
        // A null context ends the flow at once with a null token and a message string, before any
        // loading or page is shown.
        if (context == null) {
            XDLogger.e("context is null.")
            callback.onTokenResult(null, "context is null.")
        } else if (AliPhoneAuthApiHelper.getInstance().isEnvAvailable) {
            (context as? Activity).showLoading()
            openOneKeySignInPage(context)
        } else {
            XDLogger.e("One Key Sign In is unavailable.")
            // When the environment is unavailable, the helper's disable extras are the error
            // payload instead of a message string.
            callback.onTokenResult(null, AliPhoneAuthApiHelper.getInstance().getEnvDisableExtras())
        }
    }

    /**
     * 底层返回点击事件
     */
    private fun handleAliPhoneAuthUIControlClickEvent(code: String?, jsonStr: String?) {
        // A null, empty or malformed jsonStr each falls back to an empty JSONObject, so a bad
        // payload never stops the click dispatch below.
        val jsonObj = try {
            jsonStr?.takeIf { it.isNotEmpty() }?.let { JSONObject(it) } ?: JSONObject()
        } catch (e: JSONException) {
            XDLogger.w("authUIControlClick jsonStr : $jsonStr, e: $e")
            JSONObject()
        }

        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("handleAliPhoneAuthUIControlClickEvent --- $code")
        }

        // Only these four codes act; any other code is ignored. The close and switch ids end the
        // flow without a token. For example, custom_iv_phone_switch asks the caller to switch to
        // phone login.
        when (code) {
            "700001" -> XDLogger.i("code user switch")
            "custom_iv_close" -> callback.onLoginCancel()
            "custom_iv_phone_switch" -> callback.onLoginSwitch(SwitchType.Switch2Phone())
            "custom_tv_email_switch" -> callback.onLoginSwitch(SwitchType.Switch2Email())
        }
    }

    /**
     * Loading is dismissed on every success callback, whichever code it carries.
     */
    private fun handleTokenSuccessResult(s: String?) {
        LoadingManager.dismissLoading()
        XDLogger.i("getLoginToken success")
        try {
            val tokenRet = TokenRet.fromJson(s)
            // 600000 hands over the token with the permissions selected on the page, then closes
            // the page. 600001 only logs the page start. Other codes do nothing here.
            when (tokenRet.code) {
                "600000" -> {
                    XDLogger.i("get token success")
                    callback.onTokenResult(tokenRet.token, null, AliPhoneAuthApiHelper.getInstance().getSelectedPermissionsArray())
                    AliPhoneAuthApiHelper.getInstance().quitOneKeyLoginPage()
                }
                "600001" -> {
                    XDLogger.i("open login auth page success")
                    LoginLogger.getInstance().oneKeyLoginPage("start")
                }
            }
        } catch (e: Exception) {
            // A payload TokenRet cannot parse is reported as an error, with extras built from the
            // raw string.
            XDLogger.e("getLoginToken parse TokenRet error: ${e.message}")
            callback.onTokenResult(null, AliPhoneAuthApiHelper.parseErrorTokenRetExtras(s))
        }
    }

    private fun handleTokenFailedResult(s: String?) {
        LoadingManager.dismissLoading()
        XDLogger.i("getLoginToken failed: $s")
        AliPhoneAuthApiHelper.getInstance().hideLoginLoading()
        try {
            // 700000 becomes a cancel rather than an error result; in either case the page is then
            // closed.
            if ("700000" == TokenRet.fromJson(s).getCode()) {
                callback.onLoginCancel()
            } else {
                callback.onTokenResult(null, AliPhoneAuthApiHelper.parseErrorTokenRetExtras(s))
            }
            AliPhoneAuthApiHelper.getInstance().quitOneKeyLoginPage()
        } catch (e: Exception) {
            // When parsing fails, the page is not closed here; only the error extras reach the
            // callback.
            XDLogger.e("getLoginToken onTokenFailed parse TokenRet error: ${e.message}")
            callback.onTokenResult(null, AliPhoneAuthApiHelper.parseErrorTokenRetExtras(s))
        }
    }
    private fun openOneKeySignInPage(context: Context?) {
        val helper = AliPhoneAuthApiHelper.getInstance()
        // The UI config is set before the token request so that page clicks reach
        // handleAliPhoneAuthUIControlClickEvent; the ctx argument is not passed on.
        helper.configLoginPageUI(context, permissions) { code, ctx, jsonStr ->
            handleAliPhoneAuthUIControlClickEvent(code, jsonStr)
        }
        helper.getLoginToken(context, object : TokenResultListener {
            override fun onTokenSuccess(s: String?) = handleTokenSuccessResult(s)
            override fun onTokenFailed(s: String?) = handleTokenFailedResult(s)
        })
    }
}
