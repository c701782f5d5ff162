package com.xd.sdk.sharing

import android.app.Activity

import com.xd.sdk.common.XDGCommon
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.SharePlatformType
import com.xd.sdk.sharing.callback.XDGShareCallback
import com.xd.sdk.sharing.impl.ShareManager
import com.xd.sdk.sharing.util.ShareInternalUtility

/**
 * XDGSharing provides functionality to share content from the app to other platforms.
 */
object XDGSharing {

    /**
     * Used to check if a sharing app is installed.
     *
     * @param activity The activity from which this method was invoked.
     * @param sharePlatformType sharing target.
     * @return boolean true if the app is installed.
     */
    @JvmStatic
    fun isAppInstalled(activity: Activity?, sharePlatformType: SharePlatformType): Boolean {
        // Unlike share, this check does not require the SDK to be initialized.
        return ShareInternalUtility.isAppInstalled(activity, sharePlatformType)
    }

    /**
     * You can invoke this `share()` method to share content to other apps.
     *
     * @param activity      app activity
     * @param param         share target
     * @param shareCallback Returns share result.
     */
    @JvmStatic
    fun share(activity: Activity?, param: ISharePlatformParam, shareCallback: XDGShareCallback?) {
        // Check if the SDK has been successfully initialized
        if (!XDGCommon.isInitialized()) {
            // Code -4 means not initialized. With a null callback, the caller gets no signal at
            // all.
            shareCallback?.onFailed(
                -4,
                "SDK has not been initialized yet. Please initialize it first.")
            return
        }
        // The activity is passed on as given, even if null.
        ShareManager.getInstance().share(activity, param, shareCallback)
    }
}
