/*
 * Carries the email address for a one-time-code request, with its type defaulting to EMAIL.
 */
package com.xd.sdk.account.v2.domain.model

data class EmailLoginReqParam(
    val type: String = "EMAIL",
    val email: String = ""
) :OtpReqParam
