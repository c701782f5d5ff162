/*
 * Wraps android.util.Log, tagging every message with this object's simple class name and dropping
 * null or empty messages.
 */
package com.xd.sdk.enginebridge

import android.util.Log

object BridgeLogger {
    private val TAG = BridgeLogger::class.java.simpleName

    @JvmStatic
    fun info(message: String?) {
        printLog(Log.INFO, message)
    }

    @JvmStatic
    fun error(message: String?) {
        printLog(Log.ERROR, message)
    }

    @JvmStatic
    fun warn(message: String?) {
        printLog(Log.WARN, message)
    }

    private fun printLog(level: Int, message: String?) {
        if (message.isNullOrEmpty()) return
        // Levels other than these four log nothing, and no public method here passes DEBUG.
        when (level) {
            Log.DEBUG -> Log.d(TAG, message)
            Log.INFO -> Log.i(TAG, message)
            Log.WARN -> Log.w(TAG, message)
            Log.ERROR -> Log.e(TAG, message)
            else -> {}
        }
    }
}
