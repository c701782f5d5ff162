/*
 * Serializable message holding a handler name, its data and an optional callback id.
 */
package com.xd.sdk.web.bean

import java.io.Serializable

data class JSRequest(
    val callbackId: String? = "",
    val data: Any?,
    val handlerName: String
) : Serializable
