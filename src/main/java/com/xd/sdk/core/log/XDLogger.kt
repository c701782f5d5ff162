/*
 * Sends SDK log messages to Android logcat at error, warning, info or debug priority. It can also
 * pass each message to one optional registered callback. Every public method goes through
 * printLog, which drops null or empty messages and writes debug output only when
 * EnvHelper.isLogDebuggable() is true.
 */
package com.xd.sdk.core.log

import android.util.Log
import com.xd.sdk.core.utils.EnvHelper

object XDLogger {
    private val TAG = XDLogger::class.java.simpleName + "_7.7.3"

    fun registerLoggerCallback(callback: IXDLoggerCallback) {
        // Only one callback is held, so a later registration replaces the earlier one.
        loggerCallback = callback
    }

    private var loggerCallback: IXDLoggerCallback? = null
    fun interface IXDLoggerCallback {
        fun onLog(
            priority: Int,
            message: String
        )
    }

    private fun isDebug(): Boolean {
        return EnvHelper.isLogDebuggable()
    }

    @JvmStatic
    fun e(message: String?) {
        printLog(Log.ERROR, TAG, message)
    }

    @JvmStatic
    fun d(message: String?) {
        printLog(Log.DEBUG, TAG, message)
    }

    @JvmStatic
    fun i(message: String?) {
        printLog(Log.INFO, TAG, message)
    }

    @JvmStatic
    fun i(tag: String, message: String?) {
        // The tag becomes the shared TAG, a hyphen, then the caller's tag; for example, tag "Pay"
        // gives TAG followed by "-Pay".
        printLog(Log.INFO, "$TAG-$tag", message)
    }

    @JvmStatic
    fun w(message: String?) {
        printLog(Log.WARN, TAG, message)
    }

    private fun printLog(priority: Int, tag: String, message: String?) {
        if (message.isNullOrEmpty()) {
            return
        }
        when (priority) {
            Log.DEBUG -> if (isDebug()) {
                Log.d(tag, message)
            }

            Log.ERROR -> Log.e(tag, message)
            Log.INFO -> Log.i(tag, message)
            Log.WARN -> Log.w(tag, message)
        }
        // The callback also runs for debug messages that were kept out of logcat, so it sees every
        // non-empty message.
        loggerCallback?.onLog(priority, message)
    }
}
