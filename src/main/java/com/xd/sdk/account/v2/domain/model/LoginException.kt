/*
 * Models login failures as a closed set of exceptions, and turns any other throwable into one of
 * them.
 */
package com.xd.sdk.account.v2.domain.model

sealed class LoginException(message: String) : Exception(message) {
    class CancelException : LoginException("Login canceled")
    class ThirdPartyAuthException(originExceptionMessage: String) :
        LoginException(originExceptionMessage)

    class UnknownException(originExceptionMessage: String) :
        LoginException("An unknown error occurred: $originExceptionMessage")
}

/**
 * A LoginException passes through unchanged; any other throwable becomes UnknownException, using
 * its message, else its cause's text, else a fixed fallback.
 */
fun Throwable.toLoginException(): LoginException {
    return when (this) {
        is LoginException -> this
        else -> LoginException.UnknownException(message ?: cause?.toString() ?: "unknown error")
    }
}
