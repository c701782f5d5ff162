/*
 * Maps any Throwable onto LoginException, returning existing LoginExceptions unchanged.
 */
@file:JvmName("LoginExceptionKt")

package com.xd.intl.account.v2.domain.model

fun Throwable.toLoginException(): LoginException {
    return if (this is LoginException) {
        this
    } else {
        // Falls back from message to cause text to a fixed string, so the wrapped message is never
        // null.
        val message = this.message ?: this.cause?.toString() ?: "unknown error"
        LoginException.UnknownException(message)
    }
}
