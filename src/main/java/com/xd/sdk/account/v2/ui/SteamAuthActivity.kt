package com.xd.sdk.account.v2.ui

import android.net.Uri

/**
 * Sign in with Steam on the SDK's login page, which ends at the callback_url of the request with
 * state, token and grantType, or error, as query parameters.
 */
class SteamAuthActivity : WebAuthActivity() {

    override val broadcastName = "broadcast_steam_auth"

    override fun parseCallback(uri: Uri): Pair<Int, Map<String, Any?>>? {
        val callbackUrl = Uri.parse(intent.getStringExtra(EXTRA_BUNDLE_URL) ?: "").getQueryParameter("callback_url")
        if (callbackUrl.isNullOrEmpty() || !uri.toString().startsWith(callbackUrl)) return null
        val error = uri.getQueryParameter("error")
        if (error != null) return 2 to mapOf("reason" to error)
        return 0 to mapOf(
            "state" to uri.getQueryParameter("state"),
            "token" to uri.getQueryParameter("token"),
            "grantType" to uri.getQueryParameter("grantType")
        )
    }
}
