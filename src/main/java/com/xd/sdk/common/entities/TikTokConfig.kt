/*
 * Holds the TikTok client key, which Gson reads from client_key.
 */
package com.xd.sdk.common.entities

import com.google.gson.annotations.SerializedName

data class TikTokConfig(@SerializedName("client_key") val clientKey: String?)
