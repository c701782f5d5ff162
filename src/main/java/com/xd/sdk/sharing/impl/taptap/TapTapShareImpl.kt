/*
 * Hands a share request to the TapTap client and reports the outcome through a callback.
 * checkValid checks a TapTap parameter first: it needs an app id and at least one of an image URL,
 * a cached image path, a title or text. doShare turns either the parameter's image URL or the
 * ShareManager cached image path into at most one media Uri. It passes that Uri and the text
 * fields to TapSDKWrapper.share and maps the returned code to a ShareResult, which sendResult
 * delivers.
 */
package com.xd.sdk.sharing.impl.taptap

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sdk.sharing.impl.ShareManager
import com.xd.sdk.sharing.util.ShareInternalUtility
import com.xd.sdk.taptap.wrapper.TapSDKWrapper
import com.xd.sdk.taptap.wrapper.model.ShareOptions
import com.xd.sdk.taptap.wrapper.model.ShareResultCode

class TapTapShareImpl : AbsShare() {
    /**
     * Left empty, so no activity result affects a TapTap share.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        // Parameters for other platforms pass this check unchanged and are not judged here.
        if (shareParam !is TapTapShareParam) {
            return true
        }
        if (shareParam.appId.isNullOrEmpty()) {
            sendResult(callback, ShareResult.Failed(-1, "TapTap app id not set"))
            return false
        }
        // Fails only when all four sources are empty; for example, a title alone with no image is
        // enough to continue.
        if (shareParam.imageUrl.isNullOrEmpty()
            && ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()
            && shareParam.title.isNullOrEmpty()
            && shareParam.contentText.isNullOrEmpty()
        ) {
            sendResult(callback, ShareResult.Failed(-1, "TapTap share param is empty"))
            return false
        }
        return true
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        // The cast throws ClassCastException for any parameter that is not a TapTapShareParam,
        // even though checkValid lets such parameters through.
        val shareParam = shareParam as TapTapShareParam
        // The parameter's own imageUrl takes priority, and the cached path is used only when
        // imageUrl is empty. If getMediaUri yields null, the list stays empty and the share goes
        // ahead without an image.
        val imageUri: ArrayList<Uri> = ArrayList<Uri>(1).apply {
            if (shareParam.imageUrl.isNullOrEmpty()) {
                if (!ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()) {
                    ShareInternalUtility.getMediaUri(
                        activity,
                        ShareManager.getInstance().internalCacheImageDataFilePath
                    ).let {
                        if (it != null) {
                            add(it)
                        }
                    }
                }
            } else {
                ShareInternalUtility.getMediaUri(activity, shareParam.imageUrl).let {
                    if (it != null) {
                        add(it)
                    }
                }
            }
        }

        // Null text fields become empty strings, while failUrl is passed through as it is,
        // possibly null.
        val result = when(TapSDKWrapper.share(activity, ShareOptions(
            title = shareParam.title ?: "",
            contents = shareParam.contentText ?: "",
            hashtagIds = shareParam.hashtagIds ?: "",
            groupLabelId = shareParam.groupLabelId ?: "",
            footerImageUrls = imageUri,
            failUrl = shareParam.failUrl
        ))) {
            ShareResultCode.NotInstalled -> {
                ShareResult.Failed(-3, "TapTap is not installed")
            }
            ShareResultCode.Unsupported -> {
                ShareResult.Failed(-4, "TapTap version outdated")
            }
            ShareResultCode.Success -> {
                ShareResult.Success(false)
            }
            // Unknown shares the -4 code with Unsupported and is told apart only by its message.
            ShareResultCode.Unknown -> {
                ShareResult.Failed(-4, "TapTap share failed")
            }
        }
        sendResult(callback, result)
    }

    /**
     * With a null callback the result is dropped silently.
     */
    private fun sendResult(callback: InternalCallback?, result: ShareResult) {
        callback?.onShareResult(result)
    }

}
