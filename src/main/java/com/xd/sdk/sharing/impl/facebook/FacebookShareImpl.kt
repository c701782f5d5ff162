/*
 * Shares a photo, a video, a photo with a video, or a link to Facebook through the Facebook SDK's
 * share dialog. checkValid runs first. It rejects a missing app id or client token and empty
 * parameters, initializes the SDK once, and sets up a fresh CallbackManager and the caller's
 * callback. doShare then chooses content in a fixed priority order and shows the dialog. Outcomes
 * arrive through the dialog's registered FacebookCallback or through onActivityResult, and each is
 * reported via sendResult, which also clears the shared callback, manager and dialog.
 */
package com.xd.sdk.sharing.impl.facebook

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.share.Sharer
import com.facebook.share.model.ShareContent
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.ShareMediaContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.model.ShareVideo
import com.facebook.share.model.ShareVideoContent
import com.facebook.share.widget.ShareDialog
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sdk.sharing.impl.ShareManager
import com.xd.sdk.sharing.util.ShareInternalUtility

class FacebookShareImpl : AbsShare() {
    /**
     * Created anew by each checkValid and cleared by sendResult; onActivityResult forwards to it
     * so the callback registered on the dialog can fire.
     */
    private var callbackManager: CallbackManager? = null
    /**
     * Lets onActivityResult report a cancel for the current attempt; null once any result has been
     * sent, so a second report is skipped.
     */
    private var mInternalCallback: InternalCallback? = null
    /**
     * Reset in checkValid so showShareDialog builds a new dialog registered with the current
     * CallbackManager.
     */
    private var shareDialog: ShareDialog? = null

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        // Both values must be non-empty; either missing fails with code -1 before any SDK call is
        // made.
        val facebookConfig = XDConfigManager.getInstance().xdConfig?.facebookConfig
        val appId = facebookConfig?.appId
        val clientToken = facebookConfig?.clientToken
        if (appId.isNullOrEmpty() || clientToken.isNullOrEmpty()) {
            sendResult(
                callback,
                ShareResult.Failed(-1, "Facebook app_id or clientToken not found, check XDConfig.json file")
            )
            return false
        }
        // Params of another type skip the emptiness check below and still pass.
        val param = shareParam as? FacebookShareParam
        if (param != null) {
            val photoPath = param.imageUrl
            // Fails only when all four sources are empty; for example, a link URL alone is enough
            // to pass.
            if (
                photoPath.isNullOrEmpty() &&
                ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty() &&
                param.videoUrl.isNullOrEmpty() &&
                param.linkUrl.isNullOrEmpty()
            ) {
                sendResult(callback, ShareResult.Failed(-1, "Facebook share param is empty"))
                return false
            }
        }

        // SDK setup runs at most once per process; later attempts reuse the existing
        // initialization.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(appId)
            FacebookSdk.setClientToken(clientToken)
            FacebookSdk.sdkInitialize(activity.applicationContext)
            FacebookSdk.setAutoLogAppEventsEnabled(true)
            FacebookSdk.setAdvertiserIDCollectionEnabled(true)
            FacebookSdk.fullyInitialize()
        }
        callbackManager = CallbackManager.Factory.create()
        shareDialog = null
        mInternalCallback = callback
        return true
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        // Throws ClassCastException for any other param type, since this cast is not a safe cast.
        val param = shareParam as FacebookShareParam

        // Converted first so it can be paired with either image source; null when videoUrl is
        // empty or no media URI can be obtained.
        val shareVideo = convert2ShareVideo(activity, param.videoUrl)
        // Priority is explicit image, then cached image file, then video alone, then link. For
        // example, with both imageUrl and linkUrl set, only the photo is shared and the link is
        // ignored.
        if (param.imageUrl.isNullOrEmpty().not()) {
            val sharePhoto = convert2SharePhoto(activity, param.imageUrl)
            val shareContent: ShareContent<*, *> = shareVideo?.let {
                // share photo and video together in one media content
                ShareMediaContent.Builder()
                    .addMedium(sharePhoto)
                    .addMedium(shareVideo)
                    .build()
            } ?: SharePhotoContent.Builder().addPhoto(sharePhoto).build()
            showShareDialog(activity, shareContent, callback)
            return
        }

        // Falls back to image data that ShareManager cached to a file when no image URL was given.
        val cacheImageDataFilePath = ShareManager.getInstance().internalCacheImageDataFilePath
        if (cacheImageDataFilePath.isNullOrEmpty().not()) {
            val sharePhoto = convert2SharePhoto(
                activity,
                ShareManager.getInstance().internalCacheImageDataFilePath
            )
            val shareContent: ShareContent<*, *> = shareVideo?.let {
                // share photo and video together in one media content
                ShareMediaContent.Builder()
                    .addMedium(sharePhoto)
                    .addMedium(shareVideo)
                    .build()
            } ?: SharePhotoContent.Builder().addPhoto(sharePhoto).build()
            showShareDialog(activity, shareContent, callback)
            return
        }
        // Reached only when neither image source is set.
        if (shareVideo != null) {
            showShareDialog(activity, ShareVideoContent.Builder().setVideo(shareVideo).build(), callback)
            return
        }

        if (param.linkUrl.isNullOrEmpty().not()) {
            // linkSummary is passed as the quote shown with the link.
            val shareContent = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(param.linkUrl))
                .setQuote(param.linkSummary)
                .build()
            showShareDialog(
                activity,
                shareContent,
                callback
            )
            return
        }
        // Reached when nothing above produced content, for example when only a videoUrl was given
        // but no URI could be resolved for it.
        sendResult(
            callback, ShareResult.Failed(
                -1,
                "ShareType: Facebook, share params can not be converted to Facebook share content, please check"
            )
        )
    }

    /**
     * Forwards to the CallbackManager so the dialog's FacebookCallback runs. A RESULT_CANCELED
     * then reports Cancel only if no result has been sent yet, because sendResult nulls
     * mInternalCallback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_CANCELED) {
            mInternalCallback?.let { sendResult(it, ShareResult.Cancel) }
        }
    }

    /**
     * Single exit for every outcome: reports the result, then drops all per-attempt state so a
     * later checkValid starts clean.
     */
    private fun sendResult(callback: InternalCallback, result: ShareResult) {
        callback.onShareResult(result)
        mInternalCallback = null
        callbackManager = null
        shareDialog = null
    }

    /**
     * The callback is registered only when the dialog is first created, and only if a
     * CallbackManager exists. AUTOMATIC mode leaves the choice of share method to the SDK.
     */
    private fun showShareDialog(activity: Activity, shareContent: ShareContent<*, *>, callback: InternalCallback) {
        if (shareDialog == null) {
            shareDialog = ShareDialog(activity)
            callbackManager?.let { manager ->
                shareDialog?.registerCallback(
                    manager,
                    object : FacebookCallback<Sharer.Result> {
                        override fun onSuccess(result: Sharer.Result) {
                            XDLogger.i("Share Facebook success")
                            sendResult(callback, ShareResult.Success())
                        }

                        override fun onCancel() {
                            XDLogger.i("Share Facebook cancel")
                            sendResult(callback, ShareResult.Cancel)
                        }

                        override fun onError(error: FacebookException) {
                            XDLogger.e("Share Facebook failed, $error")
                            // Errors reported by the SDK map to failure code -4, while validation
                            // failures in this class use -1.
                            sendResult(callback, ShareResult.Failed(-4, "Share Facebook failed, $error"))
                        }
                    })
            }
        }
        shareDialog?.show(shareContent, ShareDialog.Mode.AUTOMATIC)
    }

    /**
     * Prefers a media URI from getMediaUri, granting the com.facebook.katana package read access
     * to it. Otherwise decodes the file into a bitmap. Returns null for an empty path, a failed
     * decode, or any thrown error.
     */
    private fun convert2SharePhoto(activity: Activity, photoPath: String?) =
        if (photoPath.isNullOrEmpty()) {
            null
        } else {
            val resultPhotoUri = ShareInternalUtility.getMediaUri(activity, photoPath) {
                activity.grantUriPermission("com.facebook.katana", it, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            if (resultPhotoUri != null) {
                SharePhoto.Builder()
                    .setImageUrl(resultPhotoUri)
                    .build()
            } else {
                try {
                    // decode a bitmap from the file path, then create SharePhoto
                    val bmp = BitmapFactory.decodeFile(photoPath)
                    if (bmp != null) {
                        SharePhoto.Builder()
                            .setBitmap(bmp)
                            .build()
                    } else {
                        null
                    }
                } catch (e: Throwable) {
                    null
                }
            }
        }

    /**
     * A video needs a URI; unlike photos there is no bitmap fallback, so an unresolvable path
     * yields null.
     */
    private fun convert2ShareVideo(activity: Activity, videoPath: String?) =
        if (videoPath.isNullOrEmpty()) {
            null
        } else {
            val uri = ShareInternalUtility.getMediaUri(activity, videoPath) {
                activity.grantUriPermission("com.facebook.katana", it, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            uri?.let {
                ShareVideo.Builder()
                    .setLocalUrl(uri)
                    .build()
            }
        }
}
