/*
 * Public push entry point: each call is forwarded unchanged to the shared XDPushCore instance,
 * which handles permission requests, click callbacks and the stored launch push data.
 */
package com.xd.sdk.push

import android.app.Activity
import com.xd.sdk.common.callback.Callback
import com.xd.sdk.push.callback.XDGPushCallback

/**
 * 消息推送对外接口
 */
object XDGPush {
    /**
     * 申请通知权限
     *
     * 备注：Android 13 之后，需要请求通知权限，才是真的取到了权限，不然会走系统默认的逻辑。
     *
     * @param activity 申请权限的界面
     * @param callback 权限请求回调
     * */
    @JvmStatic
    fun requestPermission(activity: Activity, callback: Callback<Boolean>) {
        XDPushCore.instance.requestPermission(activity, callback)
    }

    /**
     * 注册消息推送回调，点击通知或者Push消息进行回调，并将Push消息内容透传给游戏。
     *
     * @param callback 消息推送回调
     */
    @JvmStatic
    fun setPushCallback(callback: XDGPushCallback?) {
        // A null callback is logged there and ignored, so an earlier registration is not cleared.
        XDPushCore.instance.setPushCallback(callback)
    }

    /**
     * 获取最新的推送消息数据。
     *
     * @return 返回最新的推送消息数据，如果没有则返回null
     */
    @JvmStatic
    fun getLatestPushData(): Map<String, String>? {
        return XDPushCore.instance.getLatestPushData()
    }
}
