/*
 * Template for one share platform. share runs checkValid first and calls doShare only when it
 * returns true, so a subclass must report any rejection itself through the callback.
 */
package com.xd.sharing.mix.base

import android.app.Activity
import android.content.Intent

import com.xd.sharing.mix.callback.InternalCallback

abstract class AbsShare : IShare {

    override fun share(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        val checkValid = checkValid(activity, shareParam, callback)
        if (checkValid) {
            doShare(activity, shareParam, callback)
        }
    }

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

    /**
     * Receives the activity results that the hosting activity, such as ShareActivity, forwards to
     * it.
     */
    abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    companion object {
        const val SHARE_BROADCAST_NAME = "com.xd.sharing.mix.share.broadcast" //广播相关
    }
}
