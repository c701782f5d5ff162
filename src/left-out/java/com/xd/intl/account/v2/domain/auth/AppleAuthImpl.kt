/*
 * Runs Apple sign-in by opening AppleAuthActivity on an authorization URL and turning a local
 * broadcast into a Single of UnionToken. authorize registers the broadcast receiver first. Then
 * the Single's subscribe block stores its emitter, builds the URL and starts the activity. The
 * receiver maps result codes to success, cancel or error on that emitter, and unregisters itself
 * after the first broadcast.
 */
package com.xd.intl.account.v2.domain.auth

import android.app.Fragment
import android.content.Intent

import com.xd.intl.account.v2.base.AuthTask
import com.xd.intl.account.v2.domain.model.AppleUnionToken
import com.xd.intl.account.v2.domain.model.LoginException
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.intl.account.v2.ui.AppleAuthActivity
import com.xd.intl.common.base.RegionType
import com.xd.intl.common.net.HostManager
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.utils.safeOnError
import com.xd.intl.common.utils.safeOnSuccess

import io.reactivex.Single
import io.reactivex.SingleEmitter

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

internal class AppleAuthImpl : AuthTask {

    /**
     * Set only when the Single is subscribed, and read by the receiver. While it is null, the
     * null-safe calls drop any result that arrives.
     */
    private var resultEmitter: SingleEmitter<UnionToken>? = null

    private fun getAppleAuthUrl(): String? {
        val xdConfig = XDConfigManager.getInstance().xdConfig
        // A null config gives an empty host, so the redirect is just the path. Only an empty
        // service ID makes this method return null.
        val authHost = xdConfig?.let { getHost(it.regionType) } ?: ""
        val appleServiceId = xdConfig?.appleConfig?.serviceId ?: ""

        // check apple service id is valid
        if (appleServiceId.isEmpty()) {
            XDLogger.e("getAppleAuthUrl error, appleServiceId is empty")
            return null
        }

        // Each parameter is URL-encoded separately, so the space in "code id_token" becomes "+".
        // response_mode=form_post has Apple post the result to the redirect URL instead of putting
        // it in the query.
        return try {
            // redirect url
            val redirectUrl = URLEncoder.encode("$authHost/api/login/v1/apple/web/callback", "utf-8")
            // responseType
            val responseType = URLEncoder.encode("code id_token", "utf-8")
            // client id
            val clientId = URLEncoder.encode(appleServiceId, "utf-8")
            // scope
            val scope = URLEncoder.encode("name email", "utf-8")

            // build login apple authorization url
            "https://appleid.apple.com/auth/authorize?client_id=$clientId&redirect_uri=$redirectUrl&response_type=$responseType&response_mode=form_post&scope=$scope"
        } catch (e: UnsupportedEncodingException) {
            XDLogger.e("getAppleAuthUrl error, $e")
            null
        }
    }

    /**
     * Only CN selects the CN host; every other region uses the global host. Both go through
     * HostManager.getReplacedHost.
     */
    private fun getHost(type: RegionType): String {
        if (type == RegionType.CN) {
            return HostManager.getReplacedHost(CN_REDIRECT_URI_HOST)
        }
        return HostManager.getReplacedHost(GLOBAL_REDIRECT_URI_HOST)
    }

    private fun listenAuthResult() {
        val broadCastManager =
            SimpleLocalBroadcastManager.getBroadCastManager("broadcast_apple_auth")
        // Clears any receiver already on this manager so that only the one registered below
        // handles the next broadcast.
        broadCastManager.unRegisterReceiver()

        broadCastManager.registerReceiver { resultCode, bundle ->
            when (resultCode) {
                // Code 0 is success. Code and id token are read as strings, and each is null if it
                // is missing or of another type.
                0 -> {
                    val xdgAppleCode = bundle?.get("xdg_apple_code") as? String
                    val xdgAppleToken = bundle?.get("xdg_apple_token") as? String

                    resultEmitter?.safeOnSuccess(AppleUnionToken(code = xdgAppleCode, idToken = xdgAppleToken))
                }
                1 -> {
                    resultEmitter?.safeOnError(LoginException.CancelException())
                }
                else -> {
                    val reason: String = bundle?.get("reason") as? String ?: "invalid result"
                    resultEmitter?.safeOnError(LoginException.ThirdPartyAuthException(reason))
                }
            }

            // Runs after every result code, so one registration handles a single broadcast.
            broadCastManager.unRegisterReceiver()
        }
    }

    override fun authorize(fragment: Fragment): Single<UnionToken> {
        // register broadcast listener to handle authorization result
        listenAuthResult()

        // The emitter is overwritten on each subscription, so a later subscriber takes over result
        // delivery.
        return Single.create { emitter ->
            resultEmitter = emitter

            val appleAuthUrl = getAppleAuthUrl()
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.d("Apple authorization url: $appleAuthUrl")
            }

            // jump to apple authorization url
            if (appleAuthUrl.isNullOrEmpty()) {
                resultEmitter?.safeOnError(LoginException.ThirdPartyAuthException("parse apple authorization url error, please check."))
            } else {
                fragment.activity?.let { activity ->
                    val authIntent = Intent(activity, AppleAuthActivity::class.java)
                    authIntent.putExtra("extra_bundle_url", appleAuthUrl)
                    activity.startActivity(authIntent)
                } ?: emitter.safeOnError(LoginException.ThirdPartyAuthException("fragment is not attached to an activity"))
            }
        }
    }

    /**
     * Results come back through the broadcast receiver, so activity results carry nothing to
     * handle here.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // ignored
    }

    companion object {
        private const val GLOBAL_REDIRECT_URI_HOST = "https://sdk-global.example"
        private const val CN_REDIRECT_URI_HOST = "https://sdk-cn.example"
    }
}
