/*
 * Serializable reply that pairs a response id with arbitrary, possibly null, response data.
 */
package com.xd.intl.web.bean

import java.io.Serializable

data class JSResponse(
    val responseId: String,//返回对象的id
    val responseData: Any?
) : Serializable//响应数据
