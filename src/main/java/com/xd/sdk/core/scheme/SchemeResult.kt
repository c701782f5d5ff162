package com.xd.sdk.core.scheme

import androidx.annotation.Keep

/**
 * Scheme 处理结果
 */
@Keep
sealed interface SchemeResult {
    /**
     * 处理成功
     * @param data 业务返回数据（可选）
     */
    data class Success(
        val data: Map<String, Any>? = null
    ) : SchemeResult

    /**
     * 处理失败
     * @param code 错误码
     * @param message 错误消息
     */
    data class Error(
        val code: Int,
        val message: String
    ) : SchemeResult

}
