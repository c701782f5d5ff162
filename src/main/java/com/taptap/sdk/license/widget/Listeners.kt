package com.taptap.sdk.license.widget

import android.graphics.drawable.Drawable

/**
 * The choices of a license dialog, each with the dialog it came from.
 */
interface OnDialogClickListener {
    fun onCancel() {}
    fun onDownloadTapTap(dialog: TapLicenseAlertDialog)
    fun onNoLicense(dialog: TapLicenseAlertDialog)
    fun onOpenTapTapCN(dialog: TapLicenseAlertDialog)
    fun onOpenTapTapGlobal(dialog: TapLicenseAlertDialog)
}

/**
 * The clicks of a TapLicenseAlertView.
 */
interface OnAlertViewClickListener {
    fun onCancel()
    fun onDownloadTapTap()
    fun onNoLicense()
    fun onOpenTapTapCN()
    fun onOpenTapTapGlobal()
}

/**
 * A TapTap client's icon and label in the chooser dialog.
 */
data class TapIconTitle(val drawable: Drawable?, val label: String?)
