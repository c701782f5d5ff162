/*
 * Points the shared billing logic at the regional client app, choosing its package at each access.
 * It opens the client's page for the host app through a deep-link intent, and falls back to a
 * browser page when that launch throws.
 */
package com.taptap.sdk.license.billingservice

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.taptap.sdk.kit.internal.TapLogger

class CNIabService(private val mActivity: Activity?) : AbsIabService(mActivity) {
    @SuppressLint("IntentWithNullActionLaunch")
    override fun openTapTap() {
        try {
            val uri = "taptap://taptap.com/app?identifier=" + mActivity?.packageName + "&license=yes"
            TapLogger.logi("TapLicense", "try openTapTap: package=${mActivity?.packageName}, service=CN, uri=$uri")
            val intent = Intent()
            intent.data = Uri.parse(uri)
            intent.setPackage(packageName)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            mActivity?.startActivity(intent)
        } catch (tr: Throwable) {
            val intent2 = Intent()
            intent2.action = Intent.ACTION_VIEW
            intent2.data = Uri.parse("https://www.taptap.com/mobile")
            intent2.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            mActivity?.startActivity(intent2)
            TapLogger.loge("TapLicense", "try openTapTap fail: cause=${tr.message}", tr)
        }
    }

    // Prefers the pad client when it is installed
    override val packageName: String
        get() {
            try {
                // Any lookup failure, including a package that is not installed, selects the
                // standard package.
                if (mActivity?.packageManager?.getPackageInfo("com.taptap.pad", 0) != null) {
                    return "com.taptap.pad"
                }
            } catch (th: Throwable) {
            }
            return "com.taptap"
        }
}
