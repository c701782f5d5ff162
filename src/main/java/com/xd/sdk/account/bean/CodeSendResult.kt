/*
 * Holds the status of an SMS code send and the interval before a resend.
 */
package com.xd.sdk.account.bean

data class CodeSendResult(
    val sendStatus: String?,
    /**
     * 下次短信发送的时间间隔
     */
    val resendTime: Int
)
