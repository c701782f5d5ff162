/*
 * Gives Java callers static access to TapTapLicense's license check and its DLC purchase and query
 * calls, forwarding every argument unchanged. None of these methods returns a value; the two
 * register methods pass TapTapLicense its callback objects.
 */
package com.xd.sdk.taptap

import android.app.Activity
import com.taptap.sdk.license.TapTapDLCCallback
import com.taptap.sdk.license.TapTapLicense
import com.taptap.sdk.license.TapTapLicenseCallback

object XDTapLicense {
    @JvmOverloads
    @JvmStatic
    fun checkLicense(activity: Activity, forceCheck: Boolean = false) {
        TapTapLicense.checkLicense(activity, forceCheck)
    }

    @JvmStatic
    fun registerLicenseCallback(callback: TapTapLicenseCallback) {
        TapTapLicense.registerLicenseCallback(callback)
    }

    @JvmStatic
    fun purchaseDLC(activity: Activity, skuId: String) {
        TapTapLicense.purchaseDLC(activity, skuId)
    }

    @JvmStatic
    fun registerDLCCallback(callback: TapTapDLCCallback) {
        TapTapLicense.registerDLCCallback(callback)
    }

    @JvmStatic
    fun queryDLC(activity: Activity, skuList: List<String>) {
        TapTapLicense.queryDLC(activity, skuList)
    }
}
