/*
 * Holds a nullable app id, mapped by Gson from the app_id JSON key.
 */
package com.xd.sdk.common.entities

import com.google.gson.annotations.SerializedName

data class KwaiConfig(
    @SerializedName("app_id")
    val appId :String?
)
