// Stand-in for the TapTap SDK login module (com.taptap.sdk.login), a sign-in service. It holds no
// TapTap account service: a login signs the player in at once with a new token (its kid and MAC
// key made for that login, its scopes the asked permissions), and logout forgets it.
package com.taptap.sdk.login

import android.app.Activity
import android.content.Context
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.login.impl.data.model.LoginTypes
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AccessToken(
    val kid: String,
    @SerialName("mac_key") val macKey: String,
    @SerialName("token_type") val tokenType: String = "mac",
    @SerialName("mac_algorithm") val macAlgorithm: String = "hmac-sha-1",
    val scopes: Set<String>? = null,
)

data class TapTapAccount(val accessToken: AccessToken) {
    /** The token handed to TapTap web pages. */
    val sdkToken: AccessToken get() = accessToken
}

object TapTapLogin {
    @JvmStatic
    fun getCurrentTapAccount(): TapTapAccount? = StandInLoginService.currentTapAccount

    @JvmStatic
    fun logout() = StandInLoginService.logout()
}

object TapTapFirstPartyLogin {
    @JvmStatic
    fun login(
        permissions: Array<String>,
        activity: Activity,
        options: TapFirstPartyLoginOptions,
        callback: TapTapCallback<TapTapAccount>,
    ) = StandInLoginService.loginWithScopes(activity, permissions, callback, TapTapAccount::class.java)

    /** The client signs in when a TapTap client is installed, the web page otherwise. */
    @JvmStatic
    fun getLoginType(context: Context): String =
        if (listOf("com.taptap", "com.taptap.pad", "com.taptap.global").any { installed(context, it) }) {
            LoginTypes.CLIENT
        } else {
            LoginTypes.WEB
        }

    private fun installed(context: Context, pkg: String) =
        runCatching { context.packageManager.getPackageInfo(pkg, 0) }.isSuccess
}

class TapFirstPartyLoginOptions private constructor(
    val preApproved: Boolean,
    val phoneVerifyToken: String?,
    val preferLoginType: String?,
) {
    class Builder {
        private var preApproved = false
        private var phoneVerifyToken: String? = null
        private var preferLoginType: String? = null

        fun isPreApproved(value: Boolean) = apply { preApproved = value }
        fun setPhoneVerifyToken(value: String) = apply { phoneVerifyToken = value }
        fun setPreferLoginType(value: String) = apply { preferLoginType = value }
        fun build() = TapFirstPartyLoginOptions(preApproved, phoneVerifyToken, preferLoginType)
    }
}

internal object StandInLoginService : LoginService {
    override var currentTapAccount: TapTapAccount? = null
        private set

    override fun logout() {
        currentTapAccount = null
    }

    override fun <T> loginWithScopes(
        activity: Activity,
        scopes: Array<String>,
        callback: TapTapCallback<T>,
        type: Class<T>,
    ) {
        TapLogger.logi("TapLogin", "login with scopes ${scopes.joinToString()}")
        val token = AccessToken(
            kid = "tap-" + java.util.UUID.randomUUID(),
            macKey = java.util.UUID.randomUUID().toString().replace("-", ""),
            scopes = scopes.toSet(),
        )
        val account = TapTapAccount(token)
        currentTapAccount = account
        callback.onSuccess(type.cast(account)!!)
    }
}
