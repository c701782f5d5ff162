/*
 * Holds the Android app id, which Gson reads from app_id_android.
 */
package com.xd.sdk.common.entities

import com.google.gson.annotations.SerializedName

data class XhsConfig(
    @SerializedName("app_id_android")
    val appId: String?
)
