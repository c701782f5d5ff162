/*
 * Adapts the bridge interface to Common by forwarding each call to a CommonImpl. Every argument
 * passes through unchanged except callbacks. An IBridgeCallback is wrapped in a Kotlin function
 * that hands its String result to onResult, and a null callback stays null.
 */
package com.xd.sdk.common.bridge

import android.app.Activity
import com.xd.sdk.enginebridge.IBridgeCallback
import org.json.JSONObject

class BridgeCommonImpl : BridgeCommon {
    /**
     * Created once per BridgeCommonImpl, so separate instances never share it.
     */
    private val _impl: Common = CommonImpl()
    override fun initSDK(activity: Activity?, paramsJson: JSONObject?, callback: IBridgeCallback?) {
        // callback?.let yields null when no callback is given, so Common receives null rather than
        // an empty function.
        _impl.initSDK(activity, paramsJson, callback?.let { cb -> { result: String -> cb.onResult(result) } })
    }

    override fun storeReview(activity: Activity?) {
        _impl.storeReview(activity)
    }

    override fun customerId(customerId: String?) {
        _impl.customerId(customerId)
    }

    override fun trackEvent(eventName: String?, propertiesJsonStr: String?) {
        _impl.trackEvent(eventName, propertiesJsonStr)
    }

    override fun trackRole(paramsJson: JSONObject?) {
        _impl.trackRole(paramsJson)
    }

    override fun openWebPage(activity: Activity?, url: String?, callback: IBridgeCallback?) {
        // The result string is wrapped the same way as in initSDK and reaches onResult unchanged.
        _impl.openWebPage(activity, url, callback?.let { cb -> { result: String -> cb.onResult(result) } })
    }

    override fun preloadWebPage(activity: Activity?, url: String?) {
        _impl.preloadWebPage(activity, url)
    }

    override fun setLanguage(langType: Int) {
        _impl.setLanguage(langType)
    }

}
