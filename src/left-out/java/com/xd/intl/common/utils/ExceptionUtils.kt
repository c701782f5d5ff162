/*
 * Routes RxJava errors: wrapper exceptions are unwrapped and their cause is reported through
 * CommonLogger as a JSON string, while any other throwable is rethrown to the caller.
 */
package com.xd.intl.common.utils

import android.util.Log
import com.xd.intl.common.tracker.aliyun.CommonLogger
import io.reactivex.exceptions.OnErrorNotImplementedException
import io.reactivex.exceptions.UndeliverableException
import org.json.JSONObject

object ExceptionUtils {
    /**
     * 上报异常
     */
    private fun reportException(error: Throwable) {
        val jsonObject = JSONObject()
        // runCatching drops a failed put, so the report can still be sent with fewer fields.
        runCatching {
            jsonObject.put("type", error::class.java.simpleName)
            jsonObject.put("stack", Log.getStackTraceString(error))
        }
        CommonLogger.instance.reportUncaughtException(jsonObject.toString())
    }

    fun handleRxException(th: Throwable) {
        var reportError: Throwable? = null
        try {
            when (th) {
                is UndeliverableException, is OnErrorNotImplementedException -> {
                    reportError = th.cause
                }

            }
        } finally {
            // A wrapper with a null cause also leaves reportError null, so it is rethrown rather
            // than reported.
            if (reportError != null) {
                reportException(reportError)
            } else {
                throw th
            }
        }
    }
}
