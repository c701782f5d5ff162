/*
 * Shares an image, a web link or plain text to WeChat through its open SDK. checkValid validates
 * the config and the param, creates and registers the IWXAPI, and rejects devices without WeChat.
 * It also registers a local broadcast receiver that turns result codes into ShareResult values.
 * doShare picks one message kind by priority and sends it, marking the share as pending in
 * ShareManager. sendResult reports once and tears down the API, the receiver and that flag, so
 * checkValid must come before doShare.
 */
package com.xd.sdk.sharing.impl.wx

import android.app.Activity
import android.content.Intent
import android.webkit.URLUtil
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xd.sdk.common.utils.BitmapUtil
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sdk.sharing.impl.ShareManager
import com.xd.sdk.sharing.util.ShareInternalUtility

internal class WeChatShareImpl : AbsShare() {

    /**
     * Created per share in checkValid, used to send the request, and cleared by sendResult.
     */
    private var wxApi: IWXAPI? = null

    companion object {
        /**
         * Name used to register and unregister the result receiver and to remove its broadcast
         * manager.
         */
        const val WECHAT_SHARE_BROADCAST_NAME = "broadcast_wechat_share"
    }

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        val appId = XDConfigManager.getInstance().xdConfig?.weChatConfig?.appId
        // A missing config or an empty app id fails with -1 before any WeChat API is created.
        if (appId.isNullOrEmpty()) {
            sendResult(
                callback,
                ShareResult.Failed(-1, "WeChat app_id not found, check XDConfig.json file")
            )
            return false
        }
        if (shareParam is WeChatShareParam) {
            if (shareParam.imageUrl.isNullOrEmpty() &&
                ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty() &&
                shareParam.linkUrl.isNullOrEmpty() &&
                shareParam.contentText.isNullOrEmpty()
            ) {
                sendResult(callback, ShareResult.Failed(-1, "WeChat share param is empty"))
                return false
            }
            // URLUtil.isNetworkUrl is true for http and https strings, so a remote image is
            // refused; a null or local path passes.
            if (URLUtil.isNetworkUrl(shareParam.imageUrl)) {
                sendResult(
                    callback,
                    ShareResult.Failed(-1, "WeChat share not support network image")
                )
                return false
            }
            // A non-empty link needs a title, and this check runs even when an image would take
            // priority in doShare.
            if (!shareParam.linkUrl.isNullOrEmpty() && shareParam.linkTitle.isNullOrEmpty()) {
                sendResult(callback, ShareResult.Failed(-1, "WeChat link title is empty"))
                return false
            }
        }
        wxApi = WXAPIFactory.createWXAPI(activity, appId)
        wxApi?.registerApp(appId)
        // A null wxApi compares as null, not false, so only an explicit false fails with -3.
        if (wxApi?.isWXAppInstalled == false) {
            sendResult(callback, ShareResult.Failed(-3, "WeChat is not installed"))
            return false
        }
        // The receiver captures this call's callback. -2 reports Failed with the map's errorCode
        // and errorMsg, 0 reports Success and -1 reports Cancel. Other codes are ignored and
        // nothing is torn down.
        SimpleLocalBroadcastManager.getBroadCastManager(WECHAT_SHARE_BROADCAST_NAME)
            .registerReceiver { msgResultCode, map ->
                when (msgResultCode) {
                    -2 -> sendResult(
                        callback,
                        ShareResult.Failed(
                            -4,
                            "WeChat share failed, code: ${map?.get("errorCode")}, msg: ${
                                map?.get(
                                    "errorMsg"
                                )
                            }"
                        )
                    )

                    0 -> sendResult(
                        callback,
                        ShareResult.Success()
                    )

                    -1 -> sendResult(callback, ShareResult.Cancel)

                    else -> {}
                }
            }
        return true
    }

    override fun doShare(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ) {
        shareParam as WeChatShareParam

        // Priority is the param's imageUrl, then the cached image file, then linkUrl, then plain
        // text; only the first one present is sent.
        if (!shareParam.imageUrl.isNullOrEmpty()) {
            val imagePath = ShareInternalUtility.getMediaUri(activity, shareParam.imageUrl) {
                // let WeChat read the shared content uri
                activity.grantUriPermission(
                    "com.tencent.mm",
                    it,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }?.toString()
            // A null result means no uri could be made for the path, so the share ends with -1 and
            // nothing is sent.
            if (imagePath == null) {
                sendResult(
                    callback,
                    ShareResult.Failed(-1, "WeChat share image url is invalid")
                )
                return
            }
            val msg = WXMediaMessage()
            msg.description = shareParam.contentText ?: ""
            val imageObject = WXImageObject()
            imageObject.imagePath = imagePath
            msg.mediaObject = imageObject
            sendWeChatShareRequest(msg, shareParam.sceneType)
        } else if (!ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()) {
            val imagePath = ShareInternalUtility.getMediaUri(
                activity,
                ShareManager.getInstance().internalCacheImageDataFilePath
            ) {
                // let WeChat read the shared content uri
                activity.grantUriPermission(
                    "com.tencent.mm",
                    it,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }?.toString()
            if (imagePath == null) {
                sendResult(
                    callback,
                    ShareResult.Failed(-1, "WeChat share image data is invalid")
                )
                return
            }
            val msg = WXMediaMessage()
            msg.description = shareParam.contentText ?: ""
            val imageObject = WXImageObject()
            imageObject.imagePath = imagePath
            msg.mediaObject = imageObject
            sendWeChatShareRequest(msg, shareParam.sceneType)
        } else if (!shareParam.linkUrl.isNullOrEmpty()) {
            val msg = WXMediaMessage()
            // The thumbnail comes from linkThumbUri, else the cached thumb file; with neither, or
            // if loading fails, the card is sent without one.
            if (!shareParam.linkThumbUri.isNullOrEmpty()) {
                setupThumbData(shareParam.linkThumbUri, msg)
            } else if (!ShareManager.getInstance().internalCacheThumbDataFilePath.isNullOrEmpty()) {
                setupThumbData(ShareManager.getInstance().internalCacheThumbDataFilePath, msg)
            }
            msg.title = shareParam.linkTitle ?: ""
            msg.description = shareParam.linkSummary ?: ""
            val webPageObject = WXWebpageObject()
            webPageObject.webpageUrl = shareParam.linkUrl
            msg.mediaObject = webPageObject
            sendWeChatShareRequest(msg, shareParam.sceneType)
        } else { // default share text
            val msg = WXMediaMessage()
            msg.description = shareParam.contentText ?: ""
            val textObject = WXTextObject()
            // Both description and text carry contentText; checkValid has already ensured it is
            // non-empty when no image or link is set.
            textObject.text = shareParam.contentText
            msg.mediaObject = textObject
            sendWeChatShareRequest(msg, shareParam.sceneType)
        }
    }

    /**
     * WeChat results arrive through the broadcast receiver registered in checkValid, not here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // do nothing
    }

    /**
     * Runs for every outcome, including from inside the receiver, so the receiver unregisters
     * itself after the first code it handles. Clearing shouldCancelShareOnResume ends the pending
     * state set by sendWeChatShareRequest.
     */
    private fun sendResult(callback: InternalCallback, result: ShareResult) {
        callback.onShareResult(result)
        wxApi = null
        SimpleLocalBroadcastManager.getBroadCastManager(WECHAT_SHARE_BROADCAST_NAME)
            .unRegisterReceiver()
        SimpleLocalBroadcastManager.removeBroadCastManager(WECHAT_SHARE_BROADCAST_NAME)
        ShareManager.getInstance().shouldCancelShareOnResume = false
    }

    private fun checkVersionValid(): Boolean {
        return wxApi?.let { it.wxAppSupportAPI >= 0x27000D00 } ?: true
    }

    private fun sendWeChatShareRequest(msg: WXMediaMessage, sceneType: Int) {
        val req = SendMessageToWX.Req().apply {
            transaction = System.currentTimeMillis().toString()
            // sceneType 1 selects the timeline; 0, 2 or any other value falls back to a chat
            // session.
            scene = when (sceneType) {
                1 -> SendMessageToWX.Req.WXSceneTimeline
                else -> SendMessageToWX.Req.WXSceneSession
            }
            message = msg
        }
        wxApi?.sendReq(req)
        // Set after the request is sent and cleared only in sendResult.
        ShareManager.getInstance().shouldCancelShareOnResume = true
    }

    private fun setupThumbData(imagePath: String?, msg: WXMediaMessage) {
        try {
            // setThumbImage stores the image as thumb bytes on the message, so the bitmap is
            // recycled right after. Any exception drops the thumbnail instead of failing the
            // share.
            BitmapUtil.getThumbBitmap(imagePath)?.let { bitmap ->
                msg.setThumbImage(bitmap)
                if (!bitmap.isRecycled) {
                    bitmap.recycle()
                }
            }
        } catch (e: Exception) {
            // ignore
        }
    }
}
