// Stand-in for the TapTap SDK update module (com.taptap.sdk.update). The update service tells
// whether TapTap holds a newer build of the game; this build reaches none, so no update is ever
// forced. updateGame asks the player to update through TapTap: "Update" opens the game's page in
// the TapTap client (or TapTap's web page), "Cancel" reports onCancel.
package com.taptap.sdk.update

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.share.utils.TapTapShareUtil

interface TapTapUpdateCallback {
    fun onCancel()
}

object TapTapUpdate {
    @JvmStatic
    fun checkForceUpdate() {
        TapLogger.logi("TapUpdate", "checkForceUpdate: no update information, nothing is forced")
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
