package com.xd.sdk.core.utils

import android.os.SystemClock
import com.xd.sdk.core.log.XDLogger

/**
 * Throttles the SDK's user actions. One time stamp is shared by every caller, so any guarded
 * action blocks every other one for the interval.
 */
object CheckClickHelper {

    private const val MIN_CLICK_INTERVAL_MS = 500L

    /**
     * Zero means no action was let through yet.
     */
    private var lastClickTime = 0L

    /**
     * True when the previous action let through is less than the interval ago: the caller drops
     * this one, and a warning is logged. Otherwise the action is recorded and false returned.
     */
    @JvmStatic
    @Synchronized
    fun antiShakeClickWithTips(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < MIN_CLICK_INTERVAL_MS) {
            XDLogger.w("Operation too frequent, please try again later")
            return true
        }
        lastClickTime = now
        return false
    }
}
