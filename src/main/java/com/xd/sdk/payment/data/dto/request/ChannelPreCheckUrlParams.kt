/*
 * Holds the URL parameters for a channel pre-check. With Gson, redirectUri is written as
 * "redirect_uri", and the other fields keep their own names.
 */
package com.xd.sdk.payment.data.dto.request

import com.google.gson.annotations.SerializedName

data class ChannelPreCheckUrlParams(
    val orderId: String,
    val extras: String,
    val region: String?,
    val appId: String,
    val lang: String,
    val eventSessionId: String,
    val sdkVer: String,
    val platform: String,
    val wxApp: String,
    @SerializedName("redirect_uri")
    val redirectUri: String,
    val env: String
)
