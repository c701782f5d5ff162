/*
 * Gives Java and Kotlin callers static access to TapTapEvent's device ID, common properties, user
 * and device properties, and dynamic properties. Each method hands its arguments to the matching
 * TapTapEvent call unchanged and keeps no state of its own. Only registerDynamicProperties does
 * more: it wraps the caller's object in TapTapEvent's own interface.
 */
package com.xd.sdk.taptap

import com.taptap.sdk.core.TapTapEvent
import org.json.JSONObject

object XDTapEvent {
    @JvmStatic
    fun getDeviceId(): String? {
        return TapTapEvent.getDeviceId()
    }

    @JvmStatic
    fun addCommonProperty(name: String, value: Any?) {
        TapTapEvent.addCommon(name, value)
    }

    @JvmStatic
    fun addCommon(properties: JSONObject?) {
        TapTapEvent.addCommon(properties)
    }

    @JvmStatic
    fun clearAllCommonProperties() {
        TapTapEvent.clearAllCommonProperties()
    }

    @JvmStatic
    fun clearCommonProperties(vararg names: String?) {
        // The spread operator passes each vararg name as a separate argument, not as one array.
        TapTapEvent.clearCommonProperties(*names)
    }

    /**
     * Reuses the vararg TapTapEvent.clearCommonProperties with a single name.
     */
    @JvmStatic
    fun clearCommonProperty(name: String) {
        TapTapEvent.clearCommonProperties(name)
    }

    @JvmStatic
    fun userInitialize(properties: JSONObject?) {
        TapTapEvent.userInitialize(properties)
    }

    @JvmStatic
    fun userAdd(properties: JSONObject?) {
        TapTapEvent.userAdd(properties)
    }

    @JvmStatic
    fun userUpdate(properties: JSONObject?) {
        TapTapEvent.userUpdate(properties)
    }

    @JvmStatic
    fun deviceAdd(properties: JSONObject?) {
        TapTapEvent.deviceAdd(properties)
    }

    @JvmStatic
    fun deviceInitialize(properties: JSONObject?) {
        TapTapEvent.deviceInitialize(properties)
    }

    @JvmStatic
    fun deviceUpdate(properties: JSONObject?) {
        TapTapEvent.deviceUpdate(properties)
    }

    @JvmStatic
    fun registerDynamicProperties(dynamicProperties: XDTapEventDynamicProperties?) {
        // Null is forwarded directly rather than wrapped, so the adapter below never holds a null
        // delegate.
        if (dynamicProperties == null) {
            TapTapEvent.registerDynamicProperties(null)
            return
        }
        // The adapter asks the caller's object every time TapTapEvent calls it, so properties are
        // read at that moment, not captured at registration.
        TapTapEvent.registerDynamicProperties(object : TapTapEvent.TapEventDynamicProperties {
            override fun getDynamicProperties(): JSONObject? {
                return dynamicProperties.getDynamicProperties()
            }
        })
    }
}
