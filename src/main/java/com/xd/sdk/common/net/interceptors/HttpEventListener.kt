/*
 * Times each call with the monotonic nanosecond clock and writes one debug line when the call ends
 * or fails.
 */
package com.xd.sdk.common.net.interceptors

import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import okhttp3.Call
import okhttp3.EventListener
import java.io.IOException

/**
 * Logs how long each call took, and why one failed, when debug logging is on.
 */
class HttpEventListener private constructor() : EventListener() {

    /**
     * The factory gives each call its own listener, so callStartNs belongs to one call and
     * concurrent calls do not overwrite each other's start time.
     */
    companion object {
        @JvmField
        val FACTORY: EventListener.Factory = EventListener.Factory { HttpEventListener() }
    }

    private var callStartNs = 0L

    override fun callStart(call: Call) {
        callStartNs = System.nanoTime()
    }

    override fun callEnd(call: Call) {
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("HttpEventListener ${call.request().url} end in ${elapsedMs()}ms")
        }
    }

    override fun callFailed(call: Call, ioe: IOException) {
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("HttpEventListener ${call.request().url} failed in ${elapsedMs()}ms: ${ioe.message}")
        }
    }

    /**
     * Converts nanoseconds to whole milliseconds, rounded down: 2,500,000 ns gives 2 ms.
     */
    private fun elapsedMs(): Long = (System.nanoTime() - callStartNs) / 1_000_000
}
