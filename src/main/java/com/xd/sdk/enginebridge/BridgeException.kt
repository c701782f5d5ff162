package com.xd.sdk.enginebridge

/**
 * Bridge通用异常类
 * @param message 异常信息
 */
abstract class BridgeException private constructor(message: String) : RuntimeException(message) {

    /**
     * The private constructor means only the nested subclasses below can extend this class.
     */
    companion object {
        /**
         * 格式化错误消息，添加扩展信息
         * @param message 基础错误消息
         * @param expandMessage 扩展错误消息
         * @return 格式化后的错误消息
         */
        private fun appendExpandMessage(message: String, expandMessage: String): String {
            // For example, ("Bad", "x") gives "Bad, expandMessage:x", and an empty expandMessage
            // leaves the base message unchanged.
            return "$message${if (expandMessage.isNotEmpty()) ", expandMessage:$expandMessage" else ""}"
        }
    }

    /**
     * Service异常类
     * @param expandMessage 扩展错误消息
     */
    class ServiceError(expandMessage: String = "") : BridgeException(
        appendExpandMessage("Service异常，检查Service是否注册或者符合规则", expandMessage)
    )

    /**
     * Method异常类
     * @param expandMessage 扩展错误消息
     */
    class MethodError(expandMessage: String = "") : BridgeException(
        appendExpandMessage("Method异常，检查Method命名是否正确", expandMessage)
    )

    /**
     * Command解析异常类
     * @param expandMessage 扩展错误消息
     */
    class ParseError(expandMessage: String = "") : BridgeException(
        appendExpandMessage("json解析错误，检查Command是否符合规则", expandMessage)
    )

    /**
     * 参数匹配异常类
     * @param expandMessage 扩展错误消息
     */
    class ArgsError(expandMessage: String = "") : BridgeException(
        appendExpandMessage("参数匹配错误或者执行方法错误，检查参数以及桥接方法执行是否正确", expandMessage)
    )
}
