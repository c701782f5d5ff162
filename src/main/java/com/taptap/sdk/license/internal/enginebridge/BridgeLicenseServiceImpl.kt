/*
 * Implements BridgeLicenseService by passing each call to TapTapLicense and converting engine-side
 * types along the way: arrays become lists, and EngineBridgeCallback instances are wrapped in
 * adapters before they are registered.
 */
package com.taptap.sdk.license.internal.enginebridge

import android.app.Activity
import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeCallback
import com.taptap.sdk.license.TapTapLicense

class BridgeLicenseServiceImpl : BridgeLicenseService {
    override fun checkLicense(activity: Activity) {
        // A normal check passes false, and checkLicenseForcibly below differs only by passing
        // true.
        TapTapLicense.checkLicense(activity, false)
    }

    override fun checkLicenseForcibly(activity: Activity) {
        TapTapLicense.checkLicense(activity, true)
    }

    override fun purchaseDLC(activity: Activity, skuId: String) {
        TapTapLicense.purchaseDLC(activity, skuId)
    }

    override fun queryDLC(activity: Activity, skuList: Array<String>) {
        TapTapLicense.queryDLC(activity, skuList.toList())
    }

    override fun registerDLCCallback(callback: EngineBridgeCallback) {
        // Each registration wraps the engine callback in a new adapter.
        TapTapLicense.registerDLCCallback(BridgeDLCCallback(callback = callback))
    }

    override fun registerLicenseCallback(callback: EngineBridgeCallback) {
        TapTapLicense.registerLicenseCallback(BridgeLicenseCallback(callback = callback))
    }
}
