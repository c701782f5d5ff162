// Stand-in for TapSDK 3's TapDB analytics (com.tds.tapdb.sdk.TapDB): it hands each call to the
// TapSDK 4 event stand-in, which keeps the properties and writes the events to the log.
package com.tds.tapdb.sdk

import android.app.Activity
import android.content.Context
import com.taptap.sdk.core.TapTapEvent
import org.json.JSONObject

object TapDB {
    private var customOAID: String? = null

    @JvmStatic
    fun init(activity: Activity, clientId: String, channel: String, version: String, isCn: Boolean, properties: JSONObject?) {
        TapTapEvent.deviceInitialize(JSONObject(properties?.toString() ?: "{}").put("channel", channel).put("app_version", version))
    }

    @JvmStatic
    fun setServer(server: String) = TapTapEvent.userUpdate(JSONObject().put("current_server", server))

    @JvmStatic
    fun setName(name: String) = TapTapEvent.userUpdate(JSONObject().put("user_name", name))

    @JvmStatic
    fun setLevel(level: Int) = TapTapEvent.userUpdate(JSONObject().put("level", level))

    @JvmStatic
    fun setUser(userId: String, properties: JSONObject?) = TapTapEvent.setUserId(userId, properties)

    @JvmStatic
    fun trackEvent(name: String, properties: JSONObject?) = TapTapEvent.logEvent(name, properties)

    @JvmStatic
    fun getDeviceId(context: Context): String? = TapTapEvent.getDeviceId()

    @JvmStatic
    fun setCustomOAID(oaid: String) {
        customOAID = oaid
    }
}
