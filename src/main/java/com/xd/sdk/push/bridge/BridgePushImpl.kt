/*
 * Adapts the bridge push calls to XDGPush and turns each outcome into a JSON string for the bridge
 * callback. requestPermission reports a success flag, and setPushCallback forwards the title, body
 * and extra of every push.
 */
package com.xd.sdk.push.bridge

import android.app.Activity

import androidx.annotation.Keep

import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.enginebridge.IBridgeCallback
import com.xd.sdk.push.XDGPush

@Keep
internal class BridgePushImpl : BridgePush {

    companion object {
        @JvmStatic
        fun getLatestPushData(): String {
            // Returns an empty string when XDGPush has no latest push data, and that data as JSON
            // otherwise.
            return XDGPush.getLatestPushData()?.let { GsonUtils.obj2Json(it) } ?: ""
        }
    }

    override fun requestPermission(activity: Activity?, callback: IBridgeCallback?) {
        // A null activity is answered at once with success false, and no permission request is
        // made.
        if (activity == null) {
            XDLogger.e("requestPermission error: param: activity can't be null")
            callback?.onResult(GsonUtils.obj2Json(mapOf("success" to false)))
            return
        }
        XDGPush.requestPermission(activity) { isAllGranted, _ ->
            XDLogger.i("Request Push permission result: $isAllGranted")
            callback?.onResult(GsonUtils.obj2Json(mapOf("success" to isAllGranted)))
        }
    }

    override fun setPushCallback(callback: IBridgeCallback?) {
        // A null title, body or extra becomes an empty value, so the JSON always has all three
        // keys.
        XDGPush.setPushCallback { title, body, extra ->
            callback?.onResult(
                GsonUtils.obj2Json(
                    mapOf(
                        "title" to (title ?: ""),
                        "body" to (body ?: ""),
                        "extra" to (extra ?: emptyMap<String, String>())
                    )
                )
            )
        }
    }

}
