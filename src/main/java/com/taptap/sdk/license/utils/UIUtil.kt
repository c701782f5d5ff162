/*
 * Each public method picks a dialog type and goes through show, so they share one activity check
 * and one build order.
 */
package com.taptap.sdk.license.utils

import android.app.Activity
import com.taptap.sdk.license.widget.OnDialogClickListener
import com.taptap.sdk.license.widget.TapIconTitle
import com.taptap.sdk.license.widget.TapLicenseAlertDialog

/**
 * Shows the license dialogs over the game activity; each returns the shown dialog, or null when
 * there is no live activity.
 */
object UIUtil {
    /**
     * Only the chooser dialog gets the CN and global client icons and labels. The other dialogs
     * pass null for both.
     */
    fun showLicenseChooserDialog(
        activity: Activity?,
        listener: OnDialogClickListener,
        cn: TapIconTitle,
        global: TapIconTitle,
    ): TapLicenseAlertDialog? = show(activity, TapLicenseAlertDialog.TYPE_DIALOG_OPEN_TAPTAP, listener, cn, global)

    fun showNotInstalledDialog(activity: Activity?, listener: OnDialogClickListener): TapLicenseAlertDialog? =
        show(activity, TapLicenseAlertDialog.TYPE_DIALOG_DOWNLOAD_TAPTAP, listener)

    fun showNotLicensedDialog(activity: Activity?, listener: OnDialogClickListener): TapLicenseAlertDialog? =
        show(activity, TapLicenseAlertDialog.TYPE_DIALOG_NOT_LICENSED, listener)

    /**
     * The loading dialog is built with no listener.
     */
    fun showLicenseCheckingDialog(activity: Activity?): TapLicenseAlertDialog? =
        show(activity, TapLicenseAlertDialog.TYPE_DIALOG_LOADING, null)

    private fun show(
        activity: Activity?,
        type: Int,
        listener: OnDialogClickListener?,
        cn: TapIconTitle? = null,
        global: TapIconTitle? = null,
    ): TapLicenseAlertDialog? {
        // A finishing or destroyed activity cannot host a new window, so nothing is built.
        if (activity == null || activity.isFinishing || activity.isDestroyed) return null
        // The dialog is shown before it is returned, so callers hold a visible dialog they can
        // dismiss later.
        return TapLicenseAlertDialog.Builder(activity)
            .setType(type)
            .setTapCNRes(cn)
            .setTapGlobalRes(global)
            .setOnAlertClickListener(listener)
            .build()
            .also { it.show() }
    }
}
