/*
 * Three result shapes, success, failure and not found, each carrying a message and a fixed default
 * status code string.
 */
package com.xd.intl.web.bean

/**
 * 协议使用，请不要随意更改
 */
sealed interface WebBridgeResponse {
  data class Success(
      val data: Any?,
      val msg: String = "ok",
      val code: String = "METHOD_INVOKE_SUCCESS"
  )

  data class Failed(
      val error: Any? = null,
      val msg: String,
      val code: String = "METHOD_INVOKE_FAILED"
  )

  data class NotFound(
      val error: Any? = null,
      val msg: String,
      val code: String = "METHOD_NOT_FOUND"
  )
}
