/*
 * Login outcomes: token JSON on success, a nullable throwable on error, or cancel.
 */
package com.xd.sdk.taptap.wrapper

import org.json.JSONObject

sealed interface LoginResult {
    data class Success(val tokenJson: JSONObject) : LoginResult
    data class Error(val throwable: Throwable?) : LoginResult
    object Cancel : LoginResult
}
