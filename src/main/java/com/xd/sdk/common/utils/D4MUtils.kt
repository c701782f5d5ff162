/*
 * Enables upload and debug logging after a burst of calls: each getConfigUploadEnable call bumps
 * an atomic counter, and reaching targetCount cancels the pending reset, zeroes the counter and
 * sets configUploadEnable and the ADs and Env loggers to debuggable.
 */
package com.xd.sdk.common.utils

import android.os.Handler
import android.os.Looper
import com.xd.sdk.common.tracker.ads.ADsSdkHelper
import com.xd.sdk.core.utils.EnvHelper
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

object D4MUtils {
    @JvmField
    var configUploadEnable = false
    private var _configUploadEnableCountResetRunnable: Runnable? = null
    private val _configPostEnableCount by lazy { AtomicInteger(0) }
    private val _handler by lazy { Handler(Looper.getMainLooper()) }
    @JvmStatic
    fun getConfigUploadEnable(targetCount: Int = DEFAULT_COUNT): Boolean {
        val curCount = _configPostEnableCount.incrementAndGet()
        // With the default 10, the tenth call within the reset window returns true; a targetCount
        // of 1 or less succeeds on the first call.
        if (curCount >= targetCount) {
            // 取消重置操作
            _configUploadEnableCountResetRunnable?.let {
                _handler.removeCallbacks(it)
            }
            _configUploadEnableCountResetRunnable = null
            _configPostEnableCount.set(0)
            configUploadEnable = true
            ADsSdkHelper.setLoggable(true)
            EnvHelper.setLogDebuggable(true)
            return true
        }
        // Only the burst's first call posts the main-thread reset, so the two-second window is
        // counted from that call, not from the latest one.
        if (_configUploadEnableCountResetRunnable == null) {
            // Reset the counter if the target is not reached within 2 seconds
            val runnable = Runnable {
                _configPostEnableCount.set(0)
                _configUploadEnableCountResetRunnable = null
            }
            _handler.postDelayed(runnable, 2000)
            _configUploadEnableCountResetRunnable = runnable
        }
        return false
    }

    private const val DEFAULT_COUNT = 10
}
