/*
 * Declares the license and DLC methods a game engine can call. The bridge finds the service by its
 * annotated name and finds each method by its BridgeMethod name.
 */
package com.taptap.sdk.license.internal.enginebridge

import android.app.Activity
import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeCallback
import com.xd.sdk.enginebridge.IBridgeService
import com.xd.sdk.enginebridge.annotation.BridgeMethod
import com.xd.sdk.enginebridge.annotation.BridgeParam
import com.xd.sdk.enginebridge.annotation.BridgeService

/**
 * The license calls a game engine makes through the engine bridge, by these names.
 */
@BridgeService("TapLicenseService")
interface BridgeLicenseService : IBridgeService {
    @BridgeMethod("checkLicense")
    fun checkLicense(activity: Activity)

    @BridgeMethod("checkLicenseForcibly")
    fun checkLicenseForcibly(activity: Activity)

    /**
     * The engine's skuId argument fills skuId.
     */
    @BridgeMethod("purchaseDLC")
    fun purchaseDLC(activity: Activity, @BridgeParam("skuId") skuId: String)

    /**
     * The engine's skuIds argument, an array, fills skuList.
     */
    @BridgeMethod("queryDLC")
    fun queryDLC(activity: Activity, @BridgeParam("skuIds") skuList: Array<String>)

    /**
     * The two register methods take an engine callback, not an activity, so later results have
     * somewhere to go.
     */
    @BridgeMethod("registerDLCCallback")
    fun registerDLCCallback(callback: EngineBridgeCallback)

    @BridgeMethod("registerLicenseCallback")
    fun registerLicenseCallback(callback: EngineBridgeCallback)
}
