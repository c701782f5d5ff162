// Stand-in for the TapTap SDK update module (com.taptap.sdk.update). The update service tells
// whether TapTap holds a newer build of the game: here that is the setting latestVersion (the
// example sets it). checkForceUpdate compares it with the game's version that the SDK's init was
// given and, when it is newer, asks the player to update, with no way to decline; with no latest
// version, or one not newer, nothing is forced. updateGame asks the player to update through
// TapTap: "Update" opens the game's page in the TapTap client (or TapTap's web page), "Cancel"
// reports onCancel.
package com.taptap.sdk.update

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.share.utils.TapTapShareUtil
import com.xd.sdk.core.utils.graterThan

interface TapTapUpdateCallback {
    fun onCancel()
}

object TapTapUpdate {
    /** The latest version of the game that TapTap holds, or null when it holds none. */
    @JvmStatic
    var latestVersion: String? = null

    @JvmStatic
    fun checkForceUpdate() {
        val current = TapTapSdk.options?.gameVersion.orEmpty()
        val latest = latestVersion
        val activity = TapActivityLifecycleTracker.currentActivity
        if (latest == null || !(latest graterThan current) || activity == null) {
            TapLogger.logi("TapUpdate", "checkForceUpdate: game $current, latest $latest, nothing is forced")
            return
        }
        AlertDialog.Builder(activity)
            .setTitle("Update")
            .setMessage("Version $latest is out (this is $current). Update in TapTap to go on playing.")
            .setCancelable(false)
            .setPositiveButton("Update") { _, _ -> openTapTap(activity) }
            .show()
    }

    @JvmStatic
    fun updateGame(activity: Activity, callback: TapTapUpdateCallback) {
        AlertDialog.Builder(activity)
            .setTitle("Update")
            .setMessage("Update the game in TapTap?")
            .setCancelable(false)
            .setPositiveButton("Update") { _, _ -> openTapTap(activity) }
            .setNegativeButton("Cancel") { _, _ -> callback.onCancel() }
            .show()
    }

    private fun openTapTap(activity: Activity) {
        val client = TapTapShareUtil.installedClient(activity)
        val intent = if (client != null) {
            Intent(Intent.ACTION_VIEW, Uri.parse("taptap://taptap.com/app?identifier=${activity.packageName}")).setPackage(client)
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse("https://www.taptap.com/mobile"))
        }
        runCatching { activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
            .onFailure { TapLogger.loge("TapUpdate", "open TapTap failed", it) }
    }
}
