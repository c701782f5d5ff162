/*
 * Phone request parameter: type defaults to SMS, and number and area code default to empty.
 */
package com.xd.intl.account.v2.domain.model

data class PhoneLoginReqParam(
    override val type: String = "SMS",
    val phoneNumber: String = "",
    val areaCode: String = ""
) : OtpReqParam
