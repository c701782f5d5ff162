/*
 * Captures the push payload that launched the app, using a ContentProvider only for its onCreate
 * hook. That hook registers an activity lifecycle callback on the Application. When the launcher
 * activity is created, the callback reads that activity's intent extras and stores them through
 * XDPushCore.setLatestPushData. Two payload shapes are handled: an "auxiliary_push" payload with
 * title, summary and extraMap strings, and an FCM message whose data map is serialized to JSON.
 * The callback removes itself after the launcher activity is seen, so only its first creation is
 * inspected.
 */
package com.xd.sdk.push.delegate

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle

import com.google.firebase.messaging.RemoteMessage
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.push.XDPushCore

class LauncherPushDataParser : ContentProvider() {

    /**
     * Always returns true; if the context is not an Application, nothing is registered and no push
     * data is ever cached.
     */
    override fun onCreate(): Boolean {
        val ctx = context
        ctx?.let { context ->
            if (context is Application) {
                val callback = object : Application.ActivityLifecycleCallbacks {
                    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                        // Other activities return false, which keeps the callback registered until
                        // the launcher activity appears.
                        if (cacheLauncherPushData(activity)) {
                            context.unregisterActivityLifecycleCallbacks(this)
                        }
                    }

                    override fun onActivityStarted(activity: Activity) = Unit
                    override fun onActivityResumed(activity: Activity) = Unit
                    override fun onActivityPaused(activity: Activity) = Unit
                    override fun onActivityStopped(activity: Activity) = Unit
                    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
                    override fun onActivityDestroyed(activity: Activity) = Unit
                }
                context.registerActivityLifecycleCallbacks(callback)
            }
        }
        return true
    }

    // Only the launcher activity's intent is inspected; returns true once that activity has been seen.
    private fun cacheLauncherPushData(activity: Activity): Boolean {
        val launcherComponent =
            activity.packageManager?.getLaunchIntentForPackage(activity.packageName)?.component
        // If the package has no launch intent, the component is null, so nothing matches and the
        // callback is never removed.
        if (activity.javaClass.name != launcherComponent?.className) {
            return false
        }
        // A failure while reading extras is only logged, and the method still returns true, so the
        // callback is removed either way.
        runCatching {
            activity.intent?.extras?.let { extras ->
                if (extras.getString("notification_type") == "auxiliary_push") {
                    // Missing fields become empty strings, so the stored map always has all three
                    // keys.
                    val title = extras.getString("title") ?: ""
                    val summary = extras.getString("summary") ?: ""
                    val extraMap = extras.getString("extraMap") ?: ""
                    XDPushCore.getInstance().setLatestPushData(mapOf(
                        "title" to title,
                        "summary" to summary,
                        "extraMap" to extraMap
                    ))
                } else {
                    if (isFcmMessage(extras)) {
                        val remoteMessage = RemoteMessage(extras)
                        // An empty data map counts as absent. For example, an FCM message with no
                        // data payload gives extraMap "", nothing is stored, and any earlier
                        // latest data stays in place.
                        val data = remoteMessage.data.takeIf { it.isNotEmpty() }
                        val extraMap = data?.let { GsonUtils.obj2Json(it) } ?: ""
                        if (extraMap.isNotEmpty()) {
                            XDPushCore.getInstance().setLatestPushData(mapOf(
                                "extraMap" to extraMap
                            ))
                        }
                    }
                }
                // This logs even when nothing was stored, so it may show data that XDPushCore
                // already held.
                XDLogger.i("cacheLauncherPushData success: ${XDPushCore.getInstance().getLatestPushData()}")
            }
        }.onFailure {
            XDLogger.e("catch an exception: $it")
        }
        return true
    }

    private fun isFcmMessage(extras: Bundle): Boolean {
        return extras.containsKey("google.message_id")
    }

    /**
     * The provider serves no data; every query and write is a no-op returning null or 0.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun delete(
        uri: Uri,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }

}
