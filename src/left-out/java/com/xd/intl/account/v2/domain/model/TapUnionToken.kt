/*
 * Gson-mapped Tap token; type has no default, and @SerializedName pins the JSON keys so renaming
 * properties keeps them unchanged.
 */
package com.xd.intl.account.v2.domain.model

import com.google.gson.annotations.SerializedName

data class TapUnionToken(
    @SerializedName("type")
    override val type: Int,
    @SerializedName("token")
    val token: String?,
    @SerializedName("secret")
    val secret: String?,
    @SerializedName("scope")
    val scope: String?
) : UnionToken
