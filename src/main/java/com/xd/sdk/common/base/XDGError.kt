/*
 * SDK error carrying a numeric code, a message and a debug detail that defaults to the message.
 * Both text accessors fall back to "unknown error with code N" when their text is null, and the
 * companion builds the 60001–60003 errors.
 */
package com.xd.sdk.common.base

/**
 * XDError for SDK
 *
 */
class XDGError @JvmOverloads constructor(
    val code: Int,
    private val msg: String?,
    private val detail: String? = msg,
) : RuntimeException(msg) {
    /**
     * No constructor sets this; callers assign it afterwards, and toString includes it.
     */
    var errorDataMap: Map<String, Any>? = null

    /**
     * 错误详细信息
     * @return
     */
    fun getDetailDebugMsg(): String {
        // For example, XDGError(5, null) also has a null detail, so this returns "unknown error
        // with code 5".
        return detail ?: "unknown error with code $code"
    }

    /**
     * 错误描述文字
     */
    override val message: String
        get() = msg ?: "unknown error with code $code"

    override fun toString(): String {
        return "XDError(code=$code, msg=$msg, detailDebugMsg=${getDetailDebugMsg()}, errorDataMap=$errorDataMap)"
    }

    companion object {
        /**
         * 自定义未知错误
         * @param message
         * @return
         */
        fun unknownError(message: String = "An unknown error occurred."): XDGError {
            return XDGError(60001, message)
        }

        /**
         * 未初始化SDK错误
         * @param message
         * @return
         */
        fun notInitError(message: String = "SDK has not been initialized yet. Please initialize it first."): XDGError {
            return XDGError(60002, message)
        }

        /**
         * 用户未登录错误
         * @return
         */
        fun notLoginError(): XDGError {
            return XDGError(60003, "User has not logged in yet.")
        }
    }
}
