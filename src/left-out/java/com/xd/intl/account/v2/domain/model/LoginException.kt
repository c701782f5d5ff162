/*
 * Sealed set of login failures, so a when over it needs no else branch: cancellation, third-party
 * auth errors, or anything else.
 */
package com.xd.intl.account.v2.domain.model

sealed class LoginException(message: String): Exception(message) {

    class CancelException(): LoginException("Login canceled")

    class ThirdPartyAuthException(originExceptionMessage: String): LoginException(originExceptionMessage)

    /**
     * Prefixes the original text, so the message reads "An unknown error occurred: " followed by
     * that text.
     */
    class UnknownException(originExceptionMessage: String): LoginException("An unknown error occurred: $originExceptionMessage")

}
