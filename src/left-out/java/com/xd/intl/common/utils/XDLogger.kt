/*
 * Writes SDK log lines to Android's Log under one shared tag and forwards every message to a
 * single optional callback. Debug lines are printed only if debug logging was on when the object
 * was first used.
 */
package com.xd.intl.common.utils

import android.util.Log

object XDLogger {
    private val TAG = XDLogger::class.java.simpleName + "_6.28.2"

    /**
     * Read once when the object initializes, so later changes to the setting are not picked up.
     */
    private val isDebug : Boolean = EnvHelper.isLogDebuggable()

    private var loggerCallback: IXDLoggerCallback? = null

    @JvmStatic
    fun d(message: String?) {
        printLog(Log.DEBUG, TAG, message)
    }

    @JvmStatic
    fun e(message: String?) {
        printLog(Log.ERROR, TAG, message)
    }

    @JvmStatic
    fun w(message: String?) {
        printLog(Log.WARN, TAG, message)
    }

    @JvmStatic
    fun i(message: String?) {
        printLog(Log.INFO, TAG, message)
    }

    @JvmStatic
    fun i(tag: String, message: String?) {
        printLog(Log.INFO, "$TAG-$tag", message)
    }

    private fun printLog(level: Int, tag: String, message: String?) {
        // Null or empty messages are neither printed nor forwarded.
        if (message.isNullOrEmpty()) return

        // The callback is invoked after this when, so it also receives debug messages that isDebug
        // kept from printing. It gets the message without the tag.
        when (level) {
            Log.DEBUG -> if (isDebug) Log.d(tag, message)
            Log.INFO -> Log.i(tag, message)
            Log.WARN -> Log.w(tag, message)
            Log.ERROR -> Log.e(tag, message)
        }

        // 使用回调方式转发日志
        loggerCallback?.onLog(level, message)
    }

    // 注册日志回调
    fun registerLoggerCallback(callback: IXDLoggerCallback) {
        // Only one callback is kept; registering again replaces the previous one.
        loggerCallback = callback
    }

    // 定义日志回调接口
    interface IXDLoggerCallback {
        fun onLog(level: Int, message: String)
    }
}
