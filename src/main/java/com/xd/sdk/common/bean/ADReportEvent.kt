/*
 * Models one event, with Gson mapping its fields to the JSON keys event_name and params.
 */
package com.xd.sdk.common.bean

import com.google.gson.annotations.SerializedName

data class ADReportEvent (
    @SerializedName("event_name")
    val eventName: String?,
    @SerializedName("params")
    val paramsMap: Map<String, Any>?,
)
