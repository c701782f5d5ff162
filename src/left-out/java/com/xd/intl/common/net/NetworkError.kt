/*
 * Throwable carrying HTTP and business codes; detailMsg defaults to errorMsg, which is also the
 * exception message.
 */
package com.xd.intl.common.net

data class NetworkError(
    val httpCode: Int,
    val bizCode: Int,
    val errorMsg: String?,
    val detailMsg: String? = errorMsg,
    val errorDataMap: Map<String, Any>? = null
) : Exception(errorMsg)
