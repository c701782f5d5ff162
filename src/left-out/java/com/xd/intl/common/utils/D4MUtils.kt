/*
 * Turns a quick burst of calls into a switch. getConfigUploadEnable counts calls on a shared
 * atomic counter. The first call of a burst posts a reset task to the main-thread handler, which
 * clears the counter two seconds later. If the count is reached first, the counter is cleared, the
 * pending reset is removed, configUploadEnable is set and ad SDK logging is turned on.
 */
package com.xd.intl.common.utils

import android.os.Handler
import android.os.Looper
import com.xd.intl.common.tracker.ads.ADsSdkHelper
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

object D4MUtils {
    @JvmField
    var configUploadEnable = false
    private val _configPostEnableCount by lazy { AtomicInteger(0) }
    private val _handler by lazy { Handler(Looper.getMainLooper()) }
    private var _configUploadEnableCountResetRunnable: Runnable? = null
    private const val DEFAULT_COUNT = 10

    /**
     * Counts calls; once [count] calls arrive before the 2-second reset fires,
     * config upload and ad SDK logging are enabled.
     */
    @JvmStatic
    fun getConfigUploadEnable(count: Int = DEFAULT_COUNT): Boolean {
        // With the default 10, calls one to nine return false and the first one schedules the
        // reset. A tenth call inside the window reaches 10 and enables.
        if (_configPostEnableCount.incrementAndGet() >= count) {
            _configPostEnableCount.set(0)
            _configUploadEnableCountResetRunnable?.let {
                _handler.removeCallbacks(it)
            }
            _configUploadEnableCountResetRunnable = null
            configUploadEnable = true
            ADsSdkHelper.setLoggable(true)
            return true
        } else if (_configUploadEnableCountResetRunnable == null) {
            _configUploadEnableCountResetRunnable = object : Runnable {
                override fun run() {
                    _configPostEnableCount.set(0)
                    _configUploadEnableCountResetRunnable = null
                }
            }
            _handler.postDelayed(_configUploadEnableCountResetRunnable!!, 2000)
        }
        return false
    }

}
