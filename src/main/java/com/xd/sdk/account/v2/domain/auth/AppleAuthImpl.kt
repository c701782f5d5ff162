/*
 * Runs Sign in with Apple by building an Apple authorization URL from the SDK config, opening it
 * in AppleAuthActivity, and turning the result that comes back over a named local broadcast into a
 * UnionToken. authorize registers the broadcast receiver first; subscribing to the returned Single
 * then stores its emitter, builds the URL and starts the activity. The receiver reads
 * resultEmitter only when the broadcast arrives, so it completes whichever Single subscribed most
 * recently. Activity results are not used, and handleActivityResult does nothing.
 */
package com.xd.sdk.account.v2.domain.auth

import android.app.Fragment
import android.content.Intent

import com.xd.sdk.account.v2.base.AuthTask
import com.xd.sdk.account.v2.domain.model.AppleUnionToken
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.sdk.account.v2.domain.model.UnionToken
import com.xd.sdk.account.v2.ui.AppleAuthActivity
import com.xd.sdk.common.base.RegionType
import com.xd.sdk.common.net.HostManager
import com.xd.sdk.common.net.config.ApiEndpoint
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.common.utils.safeOnError
import com.xd.sdk.common.utils.safeOnSuccess
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager

import io.reactivex.Single
import io.reactivex.SingleEmitter

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class AppleAuthImpl : AuthTask {

    /**
     * Emitter of the latest subscription; each new subscription replaces it, and the broadcast
     * receiver completes it.
     */
    private var resultEmitter: SingleEmitter<UnionToken>? = null

    override fun authorize(fragment: Fragment): Single<UnionToken> {
        listenAuthResult()
        return Single.create { emitter ->
            this.resultEmitter = emitter
            val appleAuthUrl = getAppleAuthUrl()
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.d("Apple authorization url: $appleAuthUrl")
            }
            // A null URL means the service id was missing or encoding failed, so the Single fails
            // before any activity starts.
            if (appleAuthUrl.isNullOrEmpty()) {
                emitter.safeOnError(LoginException.ThirdPartyAuthException("parse apple authorization url error, please check."))
                return@create
            }

            // A detached fragment has no activity to launch from, so the Single fails instead.
            fragment.activity?.let {
                val intent = Intent(it, AppleAuthActivity::class.java)
                intent.putExtra("extra_bundle_url", appleAuthUrl)
                it.startActivity(intent)
            } ?: emitter.safeOnError(LoginException.ThirdPartyAuthException("fragment is not attached to an activity"))
        }
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * get apple auth page url, or null when the apple service id is missing or encoding fails
     */
    private fun getAppleAuthUrl(): String? {
        val xdConfig = XDConfigManager.getInstance().xdConfig
        // A missing config gives an empty host and also an empty service id, so that case always
        // ends in null below.
        val host = xdConfig?.let { getHost(it.regionType) } ?: ""
        val appleServiceId = xdConfig?.appleConfig?.serviceId ?: ""
        if (appleServiceId.isNullOrEmpty()) {
            XDLogger.e("getAppleAuthUrl error, appleServiceId is empty")
            return null
        }
        return try {
            // Each parameter is URL-encoded as UTF-8, which turns spaces into plus signs: "code
            // id_token" becomes "code+id_token" and "name email" becomes "name+email".
            val redirectUri = URLEncoder.encode("$host/api/login/v1/apple/web/callback", "utf-8")
            val responseType = URLEncoder.encode("code id_token", "utf-8")
            val scope = URLEncoder.encode("name email", "utf-8")
            val encodedClientId = URLEncoder.encode(appleServiceId, "utf-8")
            "https://appleid.apple.com/auth/authorize?client_id=$encodedClientId&redirect_uri=$redirectUri&response_type=$responseType&response_mode=form_post&scope=$scope"
        } catch (e: UnsupportedEncodingException) {
            XDLogger.e("getAppleAuthUrl error, $e")
            null
        }
    }

    private fun getHost(regionType: RegionType): String {
        return HostManager.getReplacedHost(ApiEndpoint.REDIRECT_URI.getByRegionType(regionType))
    }

    private fun listenAuthResult() {
        //reset previous broadcast manager
        SimpleLocalBroadcastManager.getBroadCastManager("broadcast_apple_auth").let { broadCastManager ->
            broadCastManager.unRegisterReceiver()
            // Result codes: 0 builds an AppleUnionToken from the code and token extras (either may
            // be null), 1 means the user cancelled, and any other code fails with the "reason"
            // extra or "invalid result".
            broadCastManager.registerReceiver { code, data ->
                when (code) {
                    // success
                    0 -> {
                        val webCode = data?.get("xdg_apple_code") as? String
                        val webToken = data?.get("xdg_apple_token") as? String
                        resultEmitter?.safeOnSuccess(AppleUnionToken(token = webToken, code = webCode))
                    }
                    // cancel
                    1 -> {
                        resultEmitter?.safeOnError(LoginException.CancelException())
                    }
                    else -> {
                        val errorMsg = (data?.get("reason") as? String) ?: "invalid result"
                        resultEmitter?.safeOnError(LoginException.ThirdPartyAuthException(errorMsg))
                    }
                }
                // Unregistering after the first result makes the receiver one-shot until authorize
                // registers it again.
                broadCastManager.unRegisterReceiver()
            }
        }
    }
}
