/*
 * Runs Steam login by opening a login page in SteamAuthActivity and waiting for the outcome on a
 * named local broadcast. On subscription, authorize stores the emitter, builds the URL from the
 * region's login endpoint, the SDK config and a fresh random state, registers the receiver with
 * that state, and only then launches the activity. The receiver accepts a success only when the
 * returned state matches and a non-empty token is present, and turns it into a SteamUnionToken.
 * Activity results are not used, and handleActivityResult does nothing.
 */
package com.xd.sdk.account.v2.domain.auth

import android.app.Fragment
import android.content.Intent
import android.net.Uri

import com.xd.sdk.account.v2.base.AuthTask
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.sdk.account.v2.domain.model.SteamUnionToken
import com.xd.sdk.account.v2.domain.model.UnionToken
import com.xd.sdk.account.v2.ui.SteamAuthActivity
import com.xd.sdk.common.entities.LoginEntryType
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

import java.util.Locale
import java.util.UUID

class SteamAuthImpl : AuthTask {

    /**
     * Emitter of the latest subscription; each subscription replaces it, and the broadcast
     * receiver completes it.
     */
    private var resultEmitter: SingleEmitter<UnionToken>? = null

    override fun authorize(fragment: Fragment): Single<UnionToken> {
        return Single.create { emitter ->
            resultEmitter = emitter
            val steamAuthUrl = getSteamAuthUrl()
            // If parsing throws, the Single is failed, and the null result ends the subscription
            // through the elvis return.
            var steamAuthUri = try {
                Uri.parse(steamAuthUrl)
            } catch (e: Exception) {
                emitter.onError(LoginException.ThirdPartyAuthException("parse steam authorization url error, please check."))
                null
            } ?: return@create

            // A new UUID for each attempt; the receiver must get it back in the "state" extra, so
            // a reply carrying any other state is rejected.
            val randomState = UUID.randomUUID().toString()
            // The receiver is registered before the activity starts, so it already exists when a
            // result is broadcast.
            listenAuthResult(randomState)
            val builder = steamAuthUri.buildUpon()
            // client_id and app_id are appended only when an SDK config exists; without one, the
            // URL carries neither.
            XDConfigManager.getInstance().xdConfig?.apply {
                builder.appendQueryParameter("client_id", clientId)
                builder.appendQueryParameter("app_id", appId)
            }
            // Lowercasing under Locale.US keeps the value the same whatever the device locale,
            // including Turkish, where the default mapping of "I" differs.
            builder.appendQueryParameter("auth_type", LoginEntryType.STEAM.getName().lowercase(Locale.US))
            builder.appendQueryParameter("state", randomState)
            builder.appendQueryParameter("callback_url", "https://api.game-sdk.example/v1/auth/steam/callback")
            steamAuthUri = builder.build()

            val authUrl = steamAuthUri.toString()
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.d("Steam authorization url: $authUrl")
            }

            fragment.activity?.let {
                val intent = Intent(it, SteamAuthActivity::class.java)
                intent.putExtra("extra_bundle_url", authUrl)
                it.startActivity(intent)
            } ?: emitter.safeOnError(LoginException.ThirdPartyAuthException("fragment is not attached to an activity"))
        }
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    private fun getSteamAuthUrl(): String {
        return HostManager.getReplacedHost(ApiEndpoint.LOGIN.getByRegionType())
    }

    private fun listenAuthResult(randomStateSignature: String) {
        //reset previous broadcast manager
        SimpleLocalBroadcastManager.getBroadCastManager("broadcast_steam_auth").let { broadCastManager ->
            broadCastManager.unRegisterReceiver()
            broadCastManager.registerReceiver { code, data ->
                broadCastManager.unRegisterReceiver()
                when (code) {
                    // success
                    0 -> {
                        if (data == null) {
                            resultEmitter?.safeOnError(LoginException.ThirdPartyAuthException("Steam login params is empty."))
                            return@registerReceiver
                        }
                        // Any exception thrown while reading the extras is reported as a
                        // ThirdPartyAuthException that carries its message.
                        try {
                            // A missing or non-string state becomes null, never equals the UUID,
                            // and so fails like a mismatch.
                            val state = data["state"] as? String
                            if (randomStateSignature != state) {
                                resultEmitter?.safeOnError(LoginException.ThirdPartyAuthException("Steam login state is not match."))
                                return@registerReceiver
                            }

                            val token = data["token"] as? String
                            if (token.isNullOrEmpty()) {
                                resultEmitter?.safeOnError(LoginException.ThirdPartyAuthException("Steam login token is empty."))
                                return@registerReceiver
                            }
                            // grantType is optional and passed on as null when absent; only the
                            // token is required.
                            val grantType = data["grantType"] as? String
                            SteamUnionToken(token = token, grantType = grantType).let {
                                resultEmitter?.safeOnSuccess(it)
                            }
                        } catch (e: Exception) {
                            resultEmitter?.safeOnError(LoginException.ThirdPartyAuthException("Steam login on receive error: ${e.message}"))
                        }
                    }
                    // cancel
                    1 -> {
                        resultEmitter?.safeOnError(LoginException.CancelException())
                    }
                    else -> {
                        // Codes other than 0 (success) and 1 (cancel) fail with the "reason"
                        // extra, or with "invalid result" when that extra is missing.
                        val errorMsg = (data?.get("reason") as? String) ?: "invalid result"
                        resultEmitter?.safeOnError(LoginException.ThirdPartyAuthException(errorMsg))
                    }
                }
            }
        }
    }
}
