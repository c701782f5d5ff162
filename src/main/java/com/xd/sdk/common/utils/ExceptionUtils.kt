package com.xd.sdk.common.utils

import io.reactivex.exceptions.OnErrorNotImplementedException
import io.reactivex.exceptions.UndeliverableException
import android.util.Log
import com.xd.sdk.common.tracker.aliyun.CommonLogger
import org.json.JSONObject

object ExceptionUtils {
    fun handleRxException(th: Throwable) {
        // Only UndeliverableException or OnErrorNotImplementedException wrappers are reported, by their cause. Anything else, or a wrapper with
        // no cause, is rethrown to the caller.
        val newTh = if (th is UndeliverableException || th is OnErrorNotImplementedException) {
            // 上报被包装异常的原因，其它异常直接抛出
            th.cause
        } else null
        if (newTh == null) throw th
        reportException(newTh)
    }

    private fun reportException(th: Throwable) {
        val info = JSONObject()
        // If a put fails, the report is still sent with the fields set so far.
        try {
            info.put("type", th.javaClass.simpleName)
            info.put("stack", Log.getStackTraceString(th))
        } catch (e: Throwable) {
        }


        CommonLogger.getInstance().reportUncaughtException(
            info.toString()
        )
    }
}
