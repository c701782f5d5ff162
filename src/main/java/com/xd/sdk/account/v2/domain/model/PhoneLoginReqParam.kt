/*
 * Carries a phone number and area code for a one-time-code request, with its type defaulting to
 * SMS.
 */
package com.xd.sdk.account.v2.domain.model

data class PhoneLoginReqParam(
    val type: String = "SMS",
    val phoneNumber: String = "",
    val areaCode: String = ""
) : OtpReqParam
