package com.xd.sdk.account.v2.domain.model

/**
 * The account a one-time code is sent to, as the JSON body of the code request (phone or email).
 */
interface OtpReqParam
