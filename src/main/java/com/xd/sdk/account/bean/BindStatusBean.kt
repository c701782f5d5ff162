package com.xd.sdk.account.bean

import com.google.gson.annotations.SerializedName

/**
 * The server's answer to a bind or an unbind: whether it took effect.
 */
data class BindStatusBean(
    @SerializedName("status")
    val isStatus: Boolean = false
)
