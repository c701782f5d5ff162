package com.xd.sdk.account.v2.ui

import android.net.Uri

/**
 * Sign in with Apple on the web. Apple posts the result to the SDK's redirect URI, whose page
 * hands it on as query parameters: code and id_token, or error.
 */
class AppleAuthActivity : WebAuthActivity() {

    override val broadcastName = "broadcast_apple_auth"

    override fun parseCallback(uri: Uri): Pair<Int, Map<String, Any?>>? {
        if (uri.path?.endsWith("/api/login/v1/apple/web/callback") != true) return null
        val error = uri.getQueryParameter("error")
        return when {
            error == "user_cancelled_authorize" -> 1 to emptyMap()
            error != null -> 2 to mapOf("reason" to error)
            else -> 0 to mapOf(
                "xdg_apple_code" to uri.getQueryParameter("code"),
                "xdg_apple_token" to uri.getQueryParameter("id_token")
            )
        }
    }
}
