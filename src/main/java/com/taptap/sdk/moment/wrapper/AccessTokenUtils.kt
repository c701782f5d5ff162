/*
 * Bridges the login service to a JavaScript web view: it hands the current account's sdkToken to
 * the page as JSON, starts a login when there is no token, and logs the user out when a server
 * response reports one of the given error codes. Each entry point reads the token through a lazily
 * fetched LoginService, so that service must be registered with ServiceManager before the first
 * call. Failures go back to the bridge callback as small JSON objects with an "err" key, plus
 * "msg" when a detail is given.
 */
package com.taptap.sdk.moment.wrapper

import android.app.Activity
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.moment.legacy.utils.SimpleLocalBroadcastManager
import com.taptap.sdk.moment.legacy.widget.JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback
import com.taptap.sdk.servicemanager.ServiceManager
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.json.JSONObject

internal class AccessTokenUtils private constructor() {

    companion object {
        /**
         * Resolved on first access and reused afterwards; the cast throws if ServiceManager hands
         * back no LoginService.
         */
        private val tapLoginService: LoginService by lazy {
            ServiceManager.getService(
                LoginService::class.java
            ) as LoginService
        }

        @JvmStatic
        fun authDenied(data: String, vararg errors: String) {
            // With no signed-in token there is nothing to revoke, so the response is not even
            // parsed.
            val sdkToken =
                tapLoginService.currentTapAccount?.sdkToken ?: return

            // data must be a JSON object string, or JSONObject throws. Example:
            // {"success":false,"data":{"error":"access_denied"}} with errors "ACCESS_DENIED" logs
            // out, because the comparison ignores case.
            val obj = JSONObject(data)
            val success = obj.optBoolean("success", false)
            if (!success) {
                val errObj = obj.optJSONObject("data") ?: return
                // Stops at the first matching code, so logout runs at most once per call; an empty
                // errors list never logs out.
                for (v in errors) {
                    val err = errObj.getString("error")
                    if (v.equals(err, true)) {
                        tapLoginService.logout()
                        break
                    }
                }
            }
        }

        @JvmStatic
        fun getAccessToken(callback: WebViewJavascriptBridgeResponseCallback) {
            try {
                // Exceptions from reading or encoding the token are printed and swallowed, and in
                // that case the callback is not invoked.
                val sdkToken = tapLoginService.currentTapAccount?.sdkToken

                if (sdkToken == null) {
                    callback.onResult(errResponse2Json("failed", "empty access token"))
                    return
                }

                val json = Json.encodeToString(sdkToken)
                callback.onResult(json)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun loginByTap(
            activity: Activity,
            callback: WebViewJavascriptBridgeResponseCallback
        ) {
            val sdkToken = tapLoginService.currentTapAccount?.sdkToken
            // An existing token means the user is already logged in, so the page gets an error
            // instead of a second login.
            if (sdkToken != null) {
                callback.onResult(errResponse2Json("accessToken not empty"))
                return
            }

            // Only the public_profile scope is requested; each of the three outcomes answers the
            // bridge callback once.
            tapLoginService.loginWithScopes(
                activity,
                arrayOf("public_profile"),
                object : TapTapCallback<TapTapAccount> {
                    override fun onSuccess(result: TapTapAccount) {
                        // The token is read back from the service after login, not taken from
                        // result.
                        val json = Json.encodeToString(tapLoginService.currentTapAccount?.sdkToken)
                        callback.onResult(json)
                        // The same JSON is broadcast locally so listeners for this action learn of
                        // the new token.
                        SimpleLocalBroadcastManager.getInstance().sendBroadcast(
                            "login_success.moment.taptap.action",
                            mapOf("token" to json)
                        )
                    }

                    override fun onFail(exception: TapTapException) {
                        // A missing exception message gives {"err":""}.
                        callback.onResult(errResponse2Json(exception.message ?: ""))

                    }

                    override fun onCancel() {
                        super.onCancel()
                        callback.onResult(errResponse2Json("login cancel"))
                    }
                },
                TapTapAccount::class.java
            )
        }


        /**
         * Builds {"err": err}, falling back to "{}" if JSONObject rejects the value.
         */
        private fun errResponse2Json(err: String): String {
            return try {
                val data = JSONObject()
                data.put("err", err)
                data.toString()
            } catch (e: Exception) {
                e.printStackTrace()
                "{}"
            }
        }

        private fun errResponse2Json(err: String, msg: String): String {
            return try {
                val data = JSONObject()
                data.put("err", err)
                data.put("msg", msg)
                data.toString()
            } catch (e: Exception) {
                e.printStackTrace()
                "{}"
            }
        }
    }

}
