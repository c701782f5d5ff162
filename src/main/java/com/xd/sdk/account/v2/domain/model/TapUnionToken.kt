/*
 * Holds a Tap token, secret and scope; unlike the other tokens, its type has no default and must
 * be passed in.
 */
package com.xd.sdk.account.v2.domain.model

import com.google.gson.annotations.SerializedName

/**
 * The SerializedName annotations fix the JSON keys Gson uses, even if the Kotlin properties are
 * renamed.
 */
data class TapUnionToken(
    @SerializedName("type")
    val type: Int,
    @SerializedName("token")
    val token: String?,
    @SerializedName("secret")
    val secret: String?,
    @SerializedName("scope")
    val scope: String?
) : UnionToken
