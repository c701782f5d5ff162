// Stand-in for the TapTap SDK base utilities: activity lifecycle callbacks that the modules
// register, fed by one Application.ActivityLifecycleCallbacks that TapTapSdk.init installs.
package com.taptap.sdk.base.utils.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

interface TapActivityLifecycleCallbacks {
    fun onActivityCreated(activity: Activity) {}
    fun onActivityResumed(activity: Activity) {}
    fun onActivityPaused(activity: Activity) {}
    fun onActivityStopped(activity: Activity) {}
    fun onActivityDestroyed(activity: Activity) {}
}

object TapActivityLifecycleTracker {
    private val callbacks = CopyOnWriteArrayList<TapActivityLifecycleCallbacks>()
    private var installedOn: Application? = null
    private var current: WeakReference<Activity>? = null

    /** The activity last resumed, or the one the SDK was initialised with. */
    @JvmStatic
    val currentActivity: Activity?
        get() = current?.get()

    @JvmStatic
    fun registerActivityLifecycleCallbacks(callback: TapActivityLifecycleCallbacks) {
        if (!callbacks.contains(callback)) callbacks.add(callback)
    }

    @JvmStatic
    fun unregisterActivityLifecycleCallbacks(callback: TapActivityLifecycleCallbacks) {
        callbacks.remove(callback)
    }

    internal fun install(activity: Activity) {
        current = WeakReference(activity)
        val application = activity.application
        if (installedOn === application) return
        installedOn = application
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) =
                callbacks.forEach { it.onActivityCreated(activity) }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {
                current = WeakReference(activity)
                callbacks.forEach { it.onActivityResumed(activity) }
            }
            override fun onActivityPaused(activity: Activity) = callbacks.forEach { it.onActivityPaused(activity) }
            override fun onActivityStopped(activity: Activity) = callbacks.forEach { it.onActivityStopped(activity) }
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) = callbacks.forEach { it.onActivityDestroyed(activity) }
        })
    }
}
