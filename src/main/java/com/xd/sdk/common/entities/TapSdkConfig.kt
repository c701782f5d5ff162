/*
 * Holds Tap SDK settings that Gson fills from snake_case JSON keys, with TapDB settings nested
 * under db_config; every field may be null.
 */
package com.xd.sdk.common.entities

import com.google.gson.annotations.SerializedName

data class TapSdkConfig(
    @SerializedName("client_id")
    val clientId: String?,
    @SerializedName("client_token")
    val clientToken: String?,
    @SerializedName("server_url")
    val serverUrl: String?,
    @SerializedName("permissions")
    val permissionList: List<String>?,
    @SerializedName("db_config")
    val tapDBConfig: TapDBConfig?,
)
