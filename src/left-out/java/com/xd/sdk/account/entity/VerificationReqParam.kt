/*
 * Pairs a phone number with its area code, and neither may be null.
 */
package com.xd.sdk.account.entity

data class VerificationReqParam(
    val phoneNumber: String,
    val areaCode: String
)
