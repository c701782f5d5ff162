/*
 * Targets the global client package for the shared billing logic and opens that client's page for
 * the host app, falling back to a browser intent when the launch throws.
 */
package com.taptap.sdk.license.billingservice

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.taptap.sdk.kit.internal.TapLogger

class GlobalIabService(private val mActivity: Activity?) : AbsIabService(mActivity) {
    /**
     * Same flow as the regional variant but with a different scheme, and the attempt itself is not
     * logged.
     */
    override fun openTapTap() {
        try {
            val intent = Intent()
            val uri = "tapglobal://taptap.tw/app?identifier=" + mActivity?.packageName + "&license=yes"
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

    /**
     * Fixed, unlike the regional variant, so no installation lookup happens here.
     */
    override val packageName: String
        get() {
            return "com.taptap.global"
        }
}
