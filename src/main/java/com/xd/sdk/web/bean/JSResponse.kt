/*
 * Serializable reply pairing a response id with its possibly null data.
 */
package com.xd.sdk.web.bean

import java.io.Serializable

data class JSResponse(
    val responseId: String,
    val responseData: Any?
) : Serializable
