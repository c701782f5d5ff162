package com.xd.sdk.common.net

/**
 * 网络请求错误封装
 */
data class NetworkError(val httpCode: Int, val bizCode: Int, val errorMsg: String?, val detailMsg: String? = errorMsg, val errorDataMap: Map<String, Any>? = null) : Exception(errorMsg)
