package com.xd.sdk.sharing.base

import android.app.Activity
import com.xd.sdk.sharing.callback.InternalCallback

/**
 * 各个分享平台实现的接口
 */
interface IShare {
    /**
     * 进行分享
     */
    fun share(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback)
}
