// Stand-in for the TapTap SDK core's event service (com.taptap.sdk.core.TapTapEvent), an
// analytics service: the stand-in keeps the common, user and device properties and writes each
// event, with the properties it would carry, to the log. Events are dropped when the event
// options turn the service off or before init.
package com.taptap.sdk.core

import com.taptap.sdk.kit.internal.TapLogger
import org.json.JSONObject

object TapTapEvent {
    interface TapEventDynamicProperties {
        fun getDynamicProperties(): JSONObject?
    }

    private val common = JSONObject()
    private val user = JSONObject()
    private val device = JSONObject()
    private var userId: String? = null
    private var dynamicProperties: TapEventDynamicProperties? = null

    private val enabled: Boolean
        get() = TapTapSdk.initialized &&
            TapTapSdk.baseOptions.filterIsInstance<TapTapEventOptions>().firstOrNull()?.enableTapTapEvent != false

    @JvmStatic
    fun getDeviceId(): String? = TapTapSdk.persistentId("event_device_id")

    @JvmStatic
    fun addCommon(name: String, value: Any?) = synchronized(this) { common.put(name, value); Unit }

    @JvmStatic
    fun addCommon(properties: JSONObject?) = synchronized(this) { merge(common, properties) }

    @JvmStatic
    fun clearAllCommonProperties() = synchronized(this) { common.keys().asSequence().toList().forEach { common.remove(it) } }

    @JvmStatic
    fun clearCommonProperties(vararg names: String?) = synchronized(this) { names.forEach { common.remove(it) } }

    @JvmStatic
    fun userInitialize(properties: JSONObject?) = synchronized(this) {
        properties?.keys()?.forEach { if (!user.has(it)) user.put(it, properties.get(it)) }
        report("user_initialize", properties)
    }

    @JvmStatic
    fun userUpdate(properties: JSONObject?) = synchronized(this) { merge(user, properties); report("user_update", properties) }

    @JvmStatic
    fun userAdd(properties: JSONObject?) = synchronized(this) { add(user, properties); report("user_add", properties) }

    @JvmStatic
    fun deviceInitialize(properties: JSONObject?) = synchronized(this) {
        properties?.keys()?.forEach { if (!device.has(it)) device.put(it, properties.get(it)) }
        report("device_initialize", properties)
    }

    @JvmStatic
    fun deviceUpdate(properties: JSONObject?) = synchronized(this) { merge(device, properties); report("device_update", properties) }

    @JvmStatic
    fun deviceAdd(properties: JSONObject?) = synchronized(this) { add(device, properties); report("device_add", properties) }

    @JvmStatic
    fun registerDynamicProperties(properties: TapEventDynamicProperties?) {
        dynamicProperties = properties
    }

    @JvmStatic
    fun logEvent(name: String, properties: JSONObject?) = synchronized(this) {
        val all = JSONObject()
        merge(all, common)
        merge(all, dynamicProperties?.getDynamicProperties())
        merge(all, properties)
        report(name, all)
    }

    @JvmStatic
    fun setUserId(userId: String, properties: JSONObject?) = synchronized(this) {
        this.userId = userId
        report("user_login", properties)
    }

    @JvmStatic
    fun clearUser() = synchronized(this) {
        userId = null
        user.keys().asSequence().toList().forEach { user.remove(it) }
    }

    private fun merge(target: JSONObject, source: JSONObject?) {
        source?.keys()?.forEach { target.put(it, source.get(it)) }
    }

    /** Numbers are added to the current value; other values replace it. */
    private fun add(target: JSONObject, source: JSONObject?) {
        source?.keys()?.forEach {
            val now = target.opt(it)
            val value = source.get(it)
            target.put(it, if (now is Number && value is Number) now.toDouble() + value.toDouble() else value)
        }
    }

    private fun report(event: String, properties: JSONObject?) {
        if (!enabled) return
        TapLogger.logi("TapTapEvent", "event=$event user=$userId properties=$properties")
    }
}
