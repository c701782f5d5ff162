package com.xd.sdk.core.utils

import android.app.Activity

object ActivityUtils {

    /**
     * Alive means present, not finishing and not destroyed.
     */
    @JvmStatic
    fun isActivityAlive(activity: Activity?): Boolean {
        return activity != null && !activity.isFinishing && !activity.isDestroyed
    }

    @JvmStatic
    fun isActivityNotAlive(activity: Activity?): Boolean = !isActivityAlive(activity)
}
