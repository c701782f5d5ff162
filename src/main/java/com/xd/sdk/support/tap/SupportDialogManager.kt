package com.xd.sdk.support.tap

import android.app.Activity
import com.xd.sdk.common.widget.WebViewDialogFragment
import java.lang.ref.WeakReference

/**
 * Shows a support page that is not the SDK's own in a web dialog over the activity set last.
 */
object SupportDialogManager {

    private var activityRef: WeakReference<Activity>? = null

    fun setActivity(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    fun showDialog(url: String) {
        val activity = activityRef?.get()?.takeIf { !it.isFinishing } ?: return
        WebViewDialogFragment.newInstance("", url).show(activity.fragmentManager, WebViewDialogFragment.TAG)
    }
}
