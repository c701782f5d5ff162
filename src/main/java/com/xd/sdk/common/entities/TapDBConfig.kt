/*
 * Holds TapDB settings that Gson fills from JSON, with two snake_case keys mapped to camelCase
 * fields.
 */
package com.xd.sdk.common.entities

import com.google.gson.annotations.SerializedName
import org.json.JSONObject

data class TapDBConfig(
    val enable: Boolean,
    val channel: String?,
    @SerializedName("game_version")
    val gameVersion: String?,
    @SerializedName("track_on_role_id")
    val trackOnRoleId: Boolean
) {
    /**
     * A body property, so the data class's equals, hashCode, copy and toString ignore it.
     */
    var deviceLoginProperties: JSONObject? = null
}
