/*
 * Email request parameter whose type string defaults to EMAIL and whose address defaults to empty.
 */
package com.xd.intl.account.v2.domain.model

data class EmailLoginReqParam(
    override val type: String = "EMAIL",
    val email: String = ""
) : OtpReqParam
