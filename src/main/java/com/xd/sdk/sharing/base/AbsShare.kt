/*
 * Gives every sharing platform one entry point: share calls the subclass's checkValid and calls
 * doShare only when it returns true. Subclasses also receive activity results through
 * onActivityResult.
 */
package com.xd.sdk.sharing.base

import android.app.Activity
import android.content.Intent
import com.xd.sdk.sharing.callback.InternalCallback

/**
 * 分享接口的抽象类
 * 所有分享接口都要继承此类
 */
abstract class AbsShare : IShare {
    companion object {
        const val SHARE_BROADCAST_NAME = "com.xd.sharing.mix.share.broadcast"
    }

    override fun share(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ) {
        // When checkValid returns false, nothing here calls the callback, so any failure report
        // must come from checkValid.
        if (checkValid(activity, shareParam, callback)) {
            doShare(activity, shareParam, callback)
        }
    }

    /**
     * 检查是否可以进行分享
     */
    abstract fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean

    abstract fun doShare(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    )

    abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
