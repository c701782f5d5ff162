/*
 * Shares images, videos or links to Facebook through the Facebook SDK's share dialog and reports
 * the outcome to an InternalCallback. checkValid must run first. It checks the configured app id
 * and client token, rejects an empty parameter set, initializes the SDK if needed, creates the
 * CallbackManager and stores the callback. doShare then turns the FacebookShareParam into photo,
 * video, mixed-media or link content and opens the dialog. The dialog's callbacks and
 * onActivityResult all end in sendResult, which clears the shared fields so each share run starts
 * fresh.
 */
package com.xd.sharing.mix.impl.facebook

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
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility

class FacebookShareImpl : AbsShare() {

    /**
     * Created anew in checkValid; onActivityResult forwards activity results to it so the
     * FacebookCallback registered on the dialog can fire.
     */
    private var callbackManager: CallbackManager? = null

    /**
     * Reused within one share run and cleared by sendResult, so the next run builds a new dialog
     * for the activity passed at that time.
     */
    private var shareDialog: ShareDialog? = null

    /**
     * Kept so onActivityResult, which receives no callback argument, can still report a cancel.
     */
    private var mInternalCallback: InternalCallback? = null

    /**
     * Returns null for a null or empty path. A Uri from getMediaUri is preferred; otherwise the
     * path is decoded as a local file into a bitmap, and a null or throwing decode yields null.
     */
    private fun convert2SharePhoto(activity: Activity, imageUrl: String?): SharePhoto? {
        if (imageUrl.isNullOrEmpty()) return null

        // The lambda receives the resolved Uri and grants read access on it to the named package
        // before the content is handed to the dialog.
        val uri = ShareInternalUtility.getMediaUri(activity, imageUrl) {
            // 授予 Facebook 应用读取该文件的权限
            activity.grantUriPermission(
                "com.facebook.katana",
                it,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }

        if (uri != null) {
            return SharePhoto.Builder().setImageUrl(uri).build()
        }

        // Any Throwable, including an out-of-memory error on a large image, is swallowed and
        // becomes null.
        return try {
            BitmapFactory.decodeFile(imageUrl)?.let {
                SharePhoto.Builder().setBitmap(it).build()
            }
        } catch (ignore: Throwable) {
            null
        }
    }

    /**
     * Unlike photos there is no file fallback: a video is shared only when getMediaUri yields a
     * Uri, otherwise this returns null.
     */
    private fun convert2ShareVideo(activity: Activity, videoUrl: String?): ShareVideo? {
        if (videoUrl.isNullOrEmpty()) return null

        val uri = ShareInternalUtility.getMediaUri(activity, videoUrl) {
            // 授予 Facebook 应用读取该文件的权限
            activity.grantUriPermission(
                "com.facebook.katana",
                it,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }

        return if (uri != null) {
            ShareVideo.Builder().setLocalUrl(uri).build()
        } else {
            null
        }
    }

    /**
     * Every terminal outcome passes here. The callback is notified before the fields are reset, so
     * a later onActivityResult finds mInternalCallback null and sends nothing more.
     */
    private fun sendResult(callback: InternalCallback, result: ShareResult) {
        callback.onShareResult(result)

        mInternalCallback = null
        callbackManager = null
        shareDialog = null
    }

    private fun showShareDialog(
        activity: Activity,
        content: ShareContent<*, *>,
        callback: InternalCallback
    ) {
        // The result listener is attached only when the dialog is first built and only if
        // checkValid has already created a callbackManager; otherwise no FacebookCallback is
        // registered.
        if (shareDialog == null) {
            val shareDialog = ShareDialog(activity)

            callbackManager?.let {
                shareDialog.registerCallback(
                    it,
                    object : FacebookCallback<Sharer.Result> {
                        override fun onCancel() {
                            XDLogger.i("Share Facebook cancel")
                            sendResult(
                                callback,
                                ShareResult.Cancel
                            )
                        }

                        override fun onError(error: FacebookException) {
                            XDLogger.e("Share Facebook failed, $error")
                            sendResult(
                                callback,
                                ShareResult.Failed(-4, "Share Facebook failed, $error")
                            )
                        }

                        override fun onSuccess(result: Sharer.Result) {
                            XDLogger.i("Share Facebook success")
                            sendResult(
                                callback,
                                ShareResult.Success(false)
                            )
                        }
                    })
            }

            this.shareDialog = shareDialog
        }

        // AUTOMATIC mode lets the SDK choose how to present the share dialog.
        shareDialog?.show(content, ShareDialog.Mode.AUTOMATIC)
    }

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        // Both values come from the XD config; if either is missing or empty, the share fails with
        // code -1 before the SDK is touched.
        val appId = XDConfigManager.getInstance().xdConfig?.facebookConfig?.appId
        val clientToken = XDConfigManager.getInstance().xdConfig?.facebookConfig?.clientToken
        if (appId.isNullOrEmpty() || clientToken.isNullOrEmpty()) {

            sendResult(
                callback,
                ShareResult.Failed(-1, "Facebook app_id or clientToken not found, check XDConfig.json file")
            )

            return false
        }

        // Empty means no image, no cached image path, no video and no link; linkSummary alone does
        // not count. Parameters of other types skip this check.
        if (shareParam is FacebookShareParam) {
            if (shareParam.imageUrl.isNullOrEmpty() &&
                ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty() &&
                shareParam.videoUrl.isNullOrEmpty() &&
                shareParam.linkUrl.isNullOrEmpty()
            ) {

                sendResult(
                    callback,
                    ShareResult.Failed(-1, "Facebook share param is empty")
                )

                return false
            }
        }

        // Once the SDK reports it is initialized, these steps are skipped, so config values read
        // on later calls are not applied again.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(appId)
            FacebookSdk.setClientToken(clientToken)
            FacebookSdk.sdkInitialize(activity.applicationContext)
            FacebookSdk.setAutoLogAppEventsEnabled(true)
            FacebookSdk.setAdvertiserIDCollectionEnabled(true)
            FacebookSdk.fullyInitialize()
        }

        // A fresh CallbackManager is made for each run; showShareDialog registers the result
        // listener only when this is set.
        callbackManager = CallbackManager.Factory.create()
        shareDialog = null
        mInternalCallback = callback

        return true
    }

    override fun doShare(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ) {
        // Smart-cast for the rest of the method; a parameter of any other type throws
        // ClassCastException here.
        shareParam as FacebookShareParam
        // Converted up front because three of the branches below test the video.
        val convertMedia2Video: ShareVideo? =
            convert2ShareVideo(
                activity,
                shareParam.videoUrl
            )

        // Priority order: explicit image, then ShareManager's cached image, then video alone, then
        // link. Example: an imageUrl plus a videoUrl that resolves to a Uri gives
        // ShareMediaContent with both; an imageUrl with no video Uri gives SharePhotoContent; only
        // a linkUrl gives ShareLinkContent with linkSummary as the quote.
        when {
            shareParam.imageUrl.isNullOrEmpty().not() -> {
                val convertMedia2Photo: SharePhoto? =
                    convert2SharePhoto(
                        activity,
                        shareParam.imageUrl!!
                    )
                if (convertMedia2Video != null) {
                    val content = ShareMediaContent.Builder()
                        .addMedium(convertMedia2Photo)
                        .addMedium(convertMedia2Video)
                        .build()
                    showShareDialog(activity, content, callback)
                } else {
                    val content = SharePhotoContent.Builder()
                        .addPhoto(convertMedia2Photo)
                        .build()
                    showShareDialog(activity, content, callback)
                }
            }
            // Image path cached by ShareManager, used only when the param carries no imageUrl.
            ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty().not() -> {
                val convertMedia2Photo: SharePhoto? =
                    convert2SharePhoto(
                        activity,
                        ShareManager.instance.internalCacheImageDataFilePath
                    )
                if (convertMedia2Video != null) {
                    val content = ShareMediaContent.Builder()
                        .addMedium(convertMedia2Photo)
                        .addMedium(convertMedia2Video)
                        .build()
                    showShareDialog(activity, content, callback)
                } else {
                    val content = SharePhotoContent.Builder()
                        .addPhoto(convertMedia2Photo)
                        .build()
                    showShareDialog(activity, content, callback)
                }
            }
            // Reached only when there is no image source; a videoUrl that failed to resolve to a
            // Uri falls through to the link branch.
            convertMedia2Video != null -> {
                val content = ShareVideoContent.Builder()
                    .setVideo(convertMedia2Video)
                    .build()
                showShareDialog(activity, content, callback)
            }
            shareParam.linkUrl.isNullOrEmpty().not() -> {
                val content = ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(shareParam.linkUrl))
                    .setQuote(shareParam.linkSummary)
                    .build()
                showShareDialog(activity, content, callback)
            }
            else -> {
                // Reached when nothing convertible remains, for example when only a videoUrl is
                // given and its Uri could not be resolved.
                sendResult(
                    callback,
                    ShareResult.Failed(
                        -1,
                        "ShareType: Facebook, share params can not be converted to Facebook share content, please check"
                    )
                )
            }
        }
    }

    /**
     * The result goes to the callback manager first, which may already finish the run through the
     * dialog callback. On RESULT_CANCELED a Cancel is also sent, but only if the stored callback
     * is still set.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_CANCELED) {
            mInternalCallback?.let {
                sendResult(it, ShareResult.Cancel)
            }
        }
    }
}
