package com.xd.intl.web.bean

import java.io.Serializable

/**
 * JS 请求对象
 */
data class JSRequest(val callbackId: String? = "", val data: Any?, val handlerName: String) :
  Serializable
