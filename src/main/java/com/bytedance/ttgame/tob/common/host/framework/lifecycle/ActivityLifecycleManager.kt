/*
 * Tracks which of the application's activities are currently created, started and resumed, and
 * relays every lifecycle event to listeners added through register. The singleton registers one
 * Callbacks object with the Application when it is built, and reads FrameworkInit.app on that
 * first getInstance call. Each callback updates the matching list before it notifies listeners.
 * The lists are copy-on-write, so getters and exitApp can read snapshots while callbacks change
 * them.
 */
package com.bytedance.ttgame.tob.common.host.framework.lifecycle

import android.app.Activity
import android.app.Application
import android.app.Application.ActivityLifecycleCallbacks
import android.os.Bundle
import android.os.Process

import com.bytedance.ttgame.tob.common.host.framework.FrameworkInit
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

class ActivityLifecycleManager private constructor(app: Application) {

    private val TAG = "ActivityLifecycleManage"
    /**
     * A set, so registering the same listener twice still delivers each event to it once.
     */
    private val mListeners = CopyOnWriteArraySet<ActivityLifecycleCallbacks>()

    /**
     * Each list keeps insertion order, so its last element is the most recently added activity
     * still in that state.
     */
    private val mCreatedActivities = CopyOnWriteArrayList<Activity>()
    private val mStartedActivities = CopyOnWriteArrayList<Activity>()
    private val mResumedActivities = CopyOnWriteArrayList<Activity>()

    companion object {

        @JvmStatic
        fun getInstance(): ActivityLifecycleManager {
            // The outer check skips the lock once built; the inner one stops two racing threads
            // from both constructing and registering callbacks twice.
            if (sInstance == null) {
                synchronized(ActivityLifecycleManager::class.java) {
                    if (sInstance == null) {
                        sInstance = ActivityLifecycleManager(FrameworkInit.app);
                    }
                }
            }
            return sInstance!!
        }

        private var sInstance: ActivityLifecycleManager? = null
    }

    /**
     * Activities created before the first getInstance call are never added to the lists.
     */
    init {
        app.registerActivityLifecycleCallbacks(
                Callbacks()
        )
    }

    fun exitApp() {
        // Iterates a snapshot of the list, so removals triggered by finish do not disturb the
        // loop.
        for (activity in mCreatedActivities) {
            activity.finish()
        }
        Process.killProcess(Process.myPid())
    }

    /**
     * Returns the most recently started activity that has not yet stopped, or null when none is
     * started.
     */
    fun getFirstShowingActivity(): Activity? {
        return mStartedActivities.lastOrNull()
    }

    /**
     * Ignores visibility: after A and then B are created and B is destroyed, this returns A even
     * if A is stopped.
     */
    fun getTopActivity(): Activity? {
        return mCreatedActivities.lastOrNull()
    }

    /**
     * Null whenever no activity sits between resume and pause.
     */
    fun getTopResumedActivity(): Activity? {
        return mResumedActivities.lastOrNull()
    }

    fun register(listener: ActivityLifecycleCallbacks) {
        mListeners.add(listener)
    }

    fun unregister(listener: ActivityLifecycleCallbacks) {
        mListeners.remove(listener)
    }

    // Tracks the activity lists and forwards every event to the registered listeners.
    inner class Callbacks : ActivityLifecycleCallbacks {
        /**
         * The list changes before listeners run, so a listener calling getTopActivity already sees
         * this activity.
         */
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            mCreatedActivities.add(activity)
            for (listener in mListeners) {
                listener.onActivityCreated(activity, savedInstanceState)
            }
            ALogger.d(TAG, "onActivityCreated $activity")
        }

        override fun onActivityDestroyed(activity: Activity) {
            mCreatedActivities.remove(activity)
            for (listener in mListeners) {
                listener.onActivityDestroyed(activity)
            }
            ALogger.d(TAG, "onActivityDestroyed $activity")
        }

        override fun onActivityPaused(activity: Activity) {
            mResumedActivities.remove(activity)
            for (listener in mListeners) {
                listener.onActivityPaused(activity)
            }
            ALogger.d(TAG, "onActivityPaused $activity")
        }

        override fun onActivityResumed(activity: Activity) {
            mResumedActivities.add(activity)
            for (listener in mListeners) {
                listener.onActivityResumed(activity)
            }
            ALogger.d(TAG, "onActivityResumed $activity")
        }

        /**
         * Only forwarded; no list changes and no log line.
         */
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            for (listener in mListeners) {
                listener.onActivitySaveInstanceState(activity, outState)
            }
        }

        override fun onActivityStarted(activity: Activity) {
            mStartedActivities.add(activity)
            for (listener in mListeners) {
                listener.onActivityStarted(activity)
            }
            ALogger.d(TAG, "onActivityStarted $activity")
        }

        override fun onActivityStopped(activity: Activity) {
            mStartedActivities.remove(activity)
            for (listener in mListeners) {
                listener.onActivityStopped(activity)
            }
            ALogger.d(TAG, "onActivityStopped $activity")
        }

    }
}
