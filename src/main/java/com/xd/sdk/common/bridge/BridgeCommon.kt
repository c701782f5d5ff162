/*
 * Declares the calls exposed under the bridge service name XDGBridgeCommon, tagging each with the
 * name it is invoked by and with the names of its parameters. BridgeCommonImpl implements it by
 * forwarding every call to Common.
 */
package com.xd.sdk.common.bridge

import android.app.Activity
import com.xd.sdk.enginebridge.IBridgeCallback
import com.xd.sdk.enginebridge.IBridgeService
import com.xd.sdk.enginebridge.annotation.BridgeMethod
import com.xd.sdk.enginebridge.annotation.BridgeParam
import com.xd.sdk.enginebridge.annotation.BridgeService
import org.json.JSONObject

@BridgeService("XDGBridgeCommon")
interface BridgeCommon : IBridgeService {

    /**
     * The activity and callback carry no BridgeParam name; only the JSON parameters are named.
     */
    @BridgeMethod("initSDK")
    fun initSDK(activity: Activity?, @BridgeParam("initSDK") paramsJson: JSONObject?, callback: IBridgeCallback?)

    @BridgeMethod("storeReview")
    fun storeReview(activity: Activity?)

    @BridgeMethod("customerId")
    fun customerId( @BridgeParam("customerId") customerId: String?)

    /**
     * Properties arrive as a JSON string, unlike the JSONObject taken by initSDK and trackRole.
     */
    @BridgeMethod("trackEvent")
    fun trackEvent(@BridgeParam("eventName") eventName: String?, @BridgeParam("properties") propertiesJsonStr: String?)

    @BridgeMethod("trackRole")
    fun trackRole(@BridgeParam("trackRole") paramsJson: JSONObject?)

    @BridgeMethod("openWebPage")
    fun openWebPage(activity: Activity?, @BridgeParam("openWebPage") url: String?, callback: IBridgeCallback?)

    /**
     * The bridge name preload differs from the Kotlin name preloadWebPage.
     */
    @BridgeMethod("preload")
    fun preloadWebPage(activity: Activity?, @BridgeParam("preload") url: String?)

    /**
     * langType is a non-null Int, unlike every other parameter here.
     */
    @BridgeMethod("setLanguage")
    fun setLanguage(@BridgeParam("langType") langType: Int)

}
