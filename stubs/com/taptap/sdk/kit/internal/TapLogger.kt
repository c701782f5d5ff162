// Stand-in for the TapTap SDK kit (com.taptap.sdk.kit.internal): the logger the in-tree TapTap
// modules write through. Lines go to android.util.Log.
package com.taptap.sdk.kit.internal

import android.util.Log

object TapLogger {
    @JvmStatic
    fun logi(tag: String, message: String?) {
        Log.i(tag, message.orEmpty())
    }

    @JvmStatic
    fun logw(tag: String, message: String?) {
        Log.w(tag, message.orEmpty())
    }

    @JvmStatic
    @JvmOverloads
    fun loge(tag: String, message: String? = null, throwable: Throwable? = null) {
        Log.e(tag, message ?: throwable?.message.orEmpty(), throwable)
    }
}

fun logInfo(message: String) = TapLogger.logi("TapSdk", message)

fun logError(message: String, throwable: Throwable? = null) = TapLogger.loge("TapSdk", message, throwable)
