package com.xd.sdk.core.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Holds the Application and follows the activities' lifecycle so that the top activity is known.
 * init must run first, with the game's activity.
 */
object LifeUtil {

    @Volatile
    private var app: Application? = null

    /**
     * Oldest first; the last live entry is the top activity.
     */
    private val activities = mutableListOf<WeakReference<Activity>>()

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = moveToTop(activity)

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityResumed(activity: Activity) = moveToTop(activity)

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {
            synchronized(activities) {
                activities.removeAll { it.get() == null || it.get() === activity }
            }
        }
    }

    @JvmStatic
    fun init(activity: Activity) {
        val application = activity.application
        synchronized(this) {
            if (app !== application) {
                app?.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
                application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
                app = application
            }
        }
        moveToTop(activity)
    }

    @JvmStatic
    fun getApp(): Application = app ?: throw IllegalStateException("LifeUtil is not initialized, call init(activity) first")

    /**
     * The most recently created or resumed activity that is still alive, or null.
     */
    @JvmStatic
    fun getTopActivity(): Activity? {
        synchronized(activities) {
            return activities.asReversed().firstNotNullOfOrNull { ref ->
                ref.get()?.takeIf { ActivityUtils.isActivityAlive(it) }
            }
        }
    }

    private fun moveToTop(activity: Activity) {
        synchronized(activities) {
            activities.removeAll { it.get() == null || it.get() === activity }
            activities.add(WeakReference(activity))
        }
    }
}
