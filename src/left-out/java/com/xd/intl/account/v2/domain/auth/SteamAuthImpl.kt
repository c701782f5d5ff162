/*
 * Runs Steam sign-in through a web page in SteamAuthActivity and delivers the outcome as a Single
 * of UnionToken. On subscription, authorize stores the emitter, makes a random state value and
 * registers a broadcast receiver bound to that value. It then builds the auth URL with client,
 * app, type, state and callback parameters and starts the activity. The receiver checks the
 * returned state against its own before emitting a SteamUnionToken, a cancel or an error.
 */
package com.xd.intl.account.v2.domain.auth

import android.app.Fragment
import android.content.Intent
import android.net.Uri

import com.xd.intl.account.v2.base.AuthTask
import com.xd.intl.account.v2.domain.model.LoginException
import com.xd.intl.account.v2.domain.model.SteamUnionToken
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.intl.account.v2.ui.SteamAuthActivity
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.net.HostManager
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.utils.safeOnError
import com.xd.intl.common.utils.safeOnSuccess

import io.reactivex.Single
import io.reactivex.SingleEmitter

import java.util.Locale
import java.util.UUID

internal class SteamAuthImpl : AuthTask {

    /**
     * Written at subscription before the receiver is registered, so the receiver finds the emitter
     * of the subscription that registered it, unless a later subscription replaces it.
     */
    private var resultEmitter: SingleEmitter<UnionToken>? = null

    /**
     * isRegionTypeCN true picks the CN host and false picks the global one. Each goes through
     * HostManager.getReplacedHost.
     */
    private fun getSteamAuthUrl(): String {
        return if (XDConfigManager.getInstance().isRegionTypeCN) {
            HostManager.getReplacedHost(CN_STEAM_AUTH_HOST)
        } else {
            HostManager.getReplacedHost(GLOBAL_STEAM_AUTH_HOST)
        }
    }

    /**
     * Register broadcast listener for steam authorize result.
     */
    private fun listenAuthResult(randomStateSignature: String) {
        val broadCastManager =
            SimpleLocalBroadcastManager.getBroadCastManager("broadcast_steam_auth")
        broadCastManager.unRegisterReceiver()

        // Unregisters before any branch or early return, so each registration handles at most one
        // broadcast whatever its outcome.
        broadCastManager.registerReceiver { resultCode, bundle ->
            broadCastManager.unRegisterReceiver()
            when (resultCode) {
                0 -> {
                    // A success code with no bundle has nothing to validate, so it fails the
                    // Single.
                    if (bundle == null) {
                        resultEmitter?.safeOnError(LoginException.ThirdPartyAuthException("Steam login params is empty."))
                        return@registerReceiver
                    }
                    try {
                        // check steam web auth state
                        val loginState = bundle.get("state") as? String
                        // The state sent in the URL must come back unchanged. A result carrying
                        // another request's UUID, or no state at all, is rejected, which ties the
                        // result to this request.
                        if (randomStateSignature != loginState) {
                            resultEmitter?.safeOnError(LoginException.ThirdPartyAuthException("Steam login state is not match."))
                            return@registerReceiver
                        }

                        val token = bundle.get("token") as? String

                        // A null or empty token fails. grantType is optional and is passed on as
                        // is, possibly null.
                        if (token.isNullOrEmpty()) {
                            resultEmitter?.safeOnError(LoginException.ThirdPartyAuthException("Steam login token is empty."))
                        } else {
                            val grantType = bundle.get("grantType") as? String
                            resultEmitter?.safeOnSuccess(
                                SteamUnionToken(
                                    token = token,
                                    grantType = grantType
                                )
                            )
                        }
                    } catch (e: Exception) {
                        // Any exception while reading the bundle becomes a ThirdPartyAuthException
                        // carrying its message.
                        resultEmitter?.safeOnError(LoginException.ThirdPartyAuthException("Steam login on receive error: ${e.message}"))
                    }
                }
                1 -> {
                    resultEmitter?.safeOnError(LoginException.CancelException())
                }
                else -> {
                    val reason: String = bundle?.get("reason") as? String ?: "invalid result"
                    resultEmitter?.safeOnError(LoginException.ThirdPartyAuthException(reason))
                }
            }
        }
    }

    override fun authorize(fragment: Fragment): Single<UnionToken> = Single.create { emitter ->
        resultEmitter = emitter

        // build steam authorization url
        val authUrl = getSteamAuthUrl()
        val uri: Uri
        // A parse failure ends the Single before any state or receiver is set up.
        try {
            uri = Uri.parse(authUrl)
        } catch (e: Exception) {
            emitter.onError(LoginException.ThirdPartyAuthException("parse steam authorization url error, please check."))
            return@create
        }

        // Made fresh per subscription. The same value goes to the receiver and to the state query
        // parameter.
        val randomStateSignature = UUID.randomUUID().toString()

        // register broadcast listener to handle authorization result
        listenAuthResult(randomStateSignature)

        // append url query parameters
        val builder = uri.buildUpon()
        val xdConfig = XDConfigManager.getInstance().xdConfig
        // Without a config, client_id and app_id are left out of the URL rather than sent empty.
        if (xdConfig != null) {
            builder.appendQueryParameter("client_id", xdConfig.clientId)
            builder.appendQueryParameter("app_id", xdConfig.appId)
        }
        // Lowercased with Locale.US so the device locale cannot change the value sent.
        builder.appendQueryParameter("auth_type", LoginEntryType.STEAM.getName().lowercase(Locale.US))
        builder.appendQueryParameter("state", randomStateSignature)
        builder.appendQueryParameter("callback_url", "https://api.example/v1/auth/steam/callback")
        val steamAuthUrl = builder.build().toString()
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("Steam authorization url: $steamAuthUrl")
        }

        // launch steam web authorization page
        fragment.activity?.run {
            val authIntent = Intent(this, SteamAuthActivity::class.java)
            authIntent.putExtra("extra_bundle_url", steamAuthUrl)
            startActivity(authIntent)
        } ?: emitter.safeOnError(LoginException.ThirdPartyAuthException("fragment is not attached to an activity"))
    }

    /**
     * Results arrive only through the broadcast receiver, so activity results are ignored.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // ignored
    }

    companion object {
        private const val GLOBAL_STEAM_AUTH_HOST = "https://login-global.example"
        private const val CN_STEAM_AUTH_HOST = "https://login-cn.example"
    }
}
