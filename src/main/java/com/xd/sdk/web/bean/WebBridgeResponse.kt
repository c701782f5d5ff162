/*
 * Three result shapes, each with its own default code: not found, failed with an optional error,
 * or success carrying data with msg "ok".
 */
package com.xd.sdk.web.bean

interface WebBridgeResponse {
  data class NotFound(val error: Any? = null, val msg: String, val code: String = "METHOD_NOT_FOUND")
  data class Failed(val error: Any? = null, val msg: String, val code: String = "METHOD_INVOKE_FAILED")
  data class Success(val data: Any?, val msg: String = "ok", val code: String = "METHOD_INVOKE_SUCCESS")
}
