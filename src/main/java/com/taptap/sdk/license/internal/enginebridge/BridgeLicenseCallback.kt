/*
 * Adapts the license callback to the engine bridge, so a granted license becomes one JSON string
 * result on the engine callback it wraps.
 */
package com.taptap.sdk.license.internal.enginebridge

import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeCallback
import com.taptap.sdk.license.TapTapLicenseCallback
import org.json.JSONObject

/**
 * Tells the engine of a granted license as {"license":"success"}.
 */
internal class BridgeLicenseCallback(private val callback: EngineBridgeCallback) : TapTapLicenseCallback {
    override fun onLicenseSuccess() {
        callback.onResult(JSONObject().put("license", "success").toString())
    }
}
