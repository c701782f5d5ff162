/*
 * Checks a share request and hands it to an external app through a TapTapShareRequest, reporting
 * every outcome through the InternalCallback. checkValid runs first and rejects a parameter set
 * with no app id, or one with neither an image source nor any text. doShare then picks at most one
 * image, puts empty strings in place of nulls, launches the request and maps its integer result to
 * a ShareResult. The image fallback reads a cache path held by the ShareManager singleton, so both
 * methods depend on that shared state.
 */
package com.xd.sharing.mix.impl.taptap

import V0.TapTapShareRequest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility

class TapTapShareImpl : AbsShare() {

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        // Parameters of any other type skip both checks and are accepted.
        if (shareParam is TapTapShareParam) {
            shareParam.run {
                if (appId.isNullOrEmpty()) {
                    sendResult(callback, ShareResult.Failed(-1, "TapTap app id not set"))
                    return false
                }
                // An image from either source is enough on its own, and text is required only when
                // both are null or empty. With imageUrl null, an empty cache path and title "Hi",
                // the request passes; with all four empty, it fails.
                if (imageUrl.isNullOrEmpty() && ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()) {
                    if (title.isNullOrEmpty() && contentText.isNullOrEmpty()) {
                        sendResult(
                            callback,
                            ShareResult.Failed(-1, "TapTap share param is empty")
                        )
                        return false
                    }
                }
            }
        }
        return true
    }

    override fun doShare(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ) {
        shareParam as TapTapShareParam
        // The list has capacity one because at most one Uri is added, from imageUrl when set and
        // otherwise from the cached image file. If getMediaUri returns null, the request goes out
        // with no image.
        val images = ArrayList<Uri>(1)
        if (!shareParam.imageUrl.isNullOrEmpty()) {
            ShareInternalUtility.getMediaUri(activity, shareParam.imageUrl)?.let {
                images.add(it)
            }
        } else if (!ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()) {
            ShareInternalUtility.getMediaUri(
                activity,
                ShareManager.getInstance().internalCacheImageDataFilePath
            )?.let {
                images.add(it)
            }
        }
        // Each null field becomes an empty string before it reaches the request, so no setter here
        // is passed null.
        val builder: TapTapShareRequest = TapTapShareRequest().setTitle(
            if (shareParam.title == null) "" else shareParam.title
        ).setContentText(
            if (shareParam.contentText == null) "" else shareParam.contentText
        ).setHashtagIds(
            if (shareParam.hashtagIds == null) "" else shareParam.hashtagIds
        ).setAppId(
            if (shareParam.appId == null) "" else shareParam.appId
        ).setGroupLabelId(
            if (shareParam.groupLabelId == null) "" else shareParam.groupLabelId
        ).setImages(images)

        // setFailUrl is called only for a non-null, non-empty URL; otherwise it is never called.
        shareParam.failUrl?.let {
            if (it.isNotEmpty()) {
                builder.setFailUrl(shareParam.failUrl)
            }
        }
        // launch's result maps as follows: -1 and -2 give distinct failure messages, 0 gives
        // success, and any other value gives a generic failure. The -2 case and the generic case
        // both report code -4.
        when (builder.build().launch(activity)) {
            -1 -> {
                sendResult(
                    callback,
                    ShareResult.Failed(
                        -3,
                        "TapTap is not installed"
                    )
                )
                return
            }
            -2 -> {
                sendResult(
                    callback, ShareResult.Failed(
                        -4,
                        "TapTap version outdated"
                    )
                )
                return
            }
            0 -> {
                sendResult(callback, ShareResult.Success(false))
            }
            else -> {
                sendResult(callback, ShareResult.Failed(-4, "TapTap share failed"))
            }
        }
    }

    /**
     * A null callback silently drops the result.
     */
    private fun sendResult(callback: InternalCallback?, result: ShareResult) {
        callback?.onShareResult(result)
    }

    /**
     * Left empty because results come only from launch's return value, not from an activity
     * result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
