/*
 * Shares one video or image to KuaiShou through the KwaiOpenAPI SDK. checkValid checks for an app
 * id in XDConfig, an installed KuaiShou and some media source. It then creates the KwaiOpenAPI
 * instance and registers a listener that turns SDK responses into a ShareResult. doShare builds a
 * SingleVideoEdit or SinglePictureEdit request and sends it through that instance, so checkValid
 * must run first. sendResult reports the result, removes the listener, drops the instance and sets
 * ShareManager.shouldCancelShareOnResume to false, which doShare sets to true after a successful
 * send.
 */
package com.xd.sdk.sharing.impl.kwai

import android.app.Activity
import android.content.Intent
import com.kwai.opensdk.sdk.model.base.BaseReq
import com.kwai.opensdk.sdk.model.base.BaseResp
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig
import com.kwai.opensdk.sdk.model.postshare.PostShareMediaInfo
import com.kwai.opensdk.sdk.model.postshare.SinglePictureEdit
import com.kwai.opensdk.sdk.model.postshare.SingleVideoEdit
import com.kwai.opensdk.sdk.openapi.KwaiOpenAPI
import com.kwai.opensdk.sdk.utils.KwaiPlatformUtil
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.SharePlatformType
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sdk.sharing.impl.ShareManager
import com.xd.sdk.sharing.util.ShareInternalUtility

internal class KuaiShouShareImpl : AbsShare() {

    /**
     * Exists only from a passing checkValid until sendResult; doShare's request carries its
     * session id.
     */
    private var kwaiOpenAPI: KwaiOpenAPI? = null

    /**
     * Media is picked in this order: videoUrl, then imageUrl, then the cached image path; returns
     * null if none is set. Tags are joined with no separator and get a "#" unless they already
     * start with one, so ["game", "#fun"] becomes "#game#fun". Null tags leave mTag null.
     */
    private fun generateShareReq(activity: Activity, param: KuaiShouShareParam): BaseReq? {
        //话题标签
        val tagsStr = param.tags?.joinToString("") {
            if (it.startsWith("#")) it else "#$it"
        }

        var req: BaseReq? = null
        when {
            //视频分享
            !param.videoUrl.isNullOrEmpty() -> {
                val videoReq = SingleVideoEdit.Req().apply {
                    transaction = "SingleVideoEdit"
                }
                // getMediaUriString falls back to the raw path, so uriStr is non-null here because
                // videoUrl was checked as non-empty.
                val uriStr = getMediaUriString(activity, param.videoUrl)
                if (uriStr != null) {
                    videoReq.mediaInfo = PostShareMediaInfo().also {
                        it.mMultiMediaAssets = arrayListOf(uriStr)
                        it.mTag = tagsStr
                    }
                }
                req = videoReq
            }
            //图片分享
            !param.imageUrl.isNullOrEmpty() -> {
                val coverImageReq = SinglePictureEdit.Req().apply {
                    transaction = "SinglePictureEdit"
                }
                val uriStr = getMediaUriString(activity, param.imageUrl)
                if (uriStr != null) {
                    coverImageReq.mediaInfo = PostShareMediaInfo().also {
                        it.mMultiMediaAssets = arrayListOf(uriStr)
                        it.mTag = tagsStr
                    }
                }
                req = coverImageReq
            }
            //获取默认cache下的图片数据文件路径
            !ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty() -> {
                val imageCacheFilePath = ShareManager.getInstance().internalCacheImageDataFilePath
                val coverImageReq = SinglePictureEdit.Req().apply {
                    transaction = "SinglePictureEdit"
                }
                val uriStr = getMediaUriString(activity, imageCacheFilePath)
                if (uriStr != null) {
                    coverImageReq.mediaInfo = PostShareMediaInfo().also {
                        it.mMultiMediaAssets = arrayListOf(uriStr)
                        it.mTag = tagsStr
                    }
                }
                req = coverImageReq
            }
            else -> { }
        }
        // sessionId is null if checkValid did not create the API instance. The same two app ids as
        // getMediaUriString are given as targets.
        req?.apply {
            sessionId = kwaiOpenAPI?.openAPISessionId
            setPlatformArray(arrayOf("kwai_app", "nebula_app"))
        }

        return req
    }

    /**
     * Turns the path into a content Uri and grants read access to the package of the first
     * installed app in the list. It returns the raw path when no listed app is found or no Uri is
     * produced.
     */
    private fun getMediaUriString(activity: Activity, mediaPath: String?): String? {
        val platformType = KwaiPlatformUtil.validateAppInstalled(activity, arrayOf("kwai_app", "nebula_app"))
        if (platformType.isNotEmpty()) {
            //将媒体文件路径转换为可分享的Uri
            val contentUri = ShareInternalUtility.getMediaUri(activity, mediaPath) {
                //授予快手应用读取该Uri的权限
                activity.grantUriPermission(KwaiPlatformUtil.getPlatformPackageName(platformType[0]), it, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            return contentUri?.toString() ?: mediaPath
        }
        return mediaPath
    }

    /**
     * Clearing the instance after removing the listener means each request reports through the
     * listener at most once.
     */
    private fun sendResult(callback: InternalCallback, result: ShareResult) {
        callback.onShareResult(result)
        kwaiOpenAPI?.removeKwaiAPIEventListerer()
        kwaiOpenAPI = null
        ShareManager.getInstance().shouldCancelShareOnResume = false
    }

    /**
     * Checks run in order: app id (-1), installed app (-3), then media (-1). Each failure reports
     * and returns false before any API instance is created.
     */
    override fun checkValid(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback): Boolean {
        val appId = XDConfigManager.getInstance().xdConfig?.kwaiConfig?.appId
        if (appId.isNullOrEmpty()) {
            sendResult(callback, ShareResult.Failed(-1,
                    "KuaiShou app_id not found, check XDConfig.json file"))
            return false
        }

        if (!ShareInternalUtility.isAppInstalled(activity, SharePlatformType.KuaiShou)) {
            sendResult(callback, ShareResult.Failed(-3, "KuaiShou is not installed"))
            return false
        }

        // Only null counts as missing here; an empty string passes this check and is then skipped
        // by generateShareReq's isNullOrEmpty tests.
        if (shareParam is KuaiShouShareParam &&
            shareParam.videoUrl == null && shareParam.imageUrl == null &&
            ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()) {
            sendResult(callback, ShareResult.Failed(-1, "KuaiShou share param is empty"))
            return false
        }

        kwaiOpenAPI = KwaiOpenAPI(activity).apply {
            setOpenSdkConfig(
                OpenSdkConfig.Builder()
                    //未安装应用时不跳转商店
                    .setGoToMargetAppNotInstall(false)
                    //版本不支持时不跳转商店
                    .setGoToMargetAppVersionNotSupport(false)
                    //是否设置新task标志位
                    .setSetNewTaskFlag(true)
                    //是否设置清除task标志位
                    .setSetClearTaskFlag(true)
                    //拉起第三方应用时不显示默认的loading框
                    .setShowDefaultLoading(false).build())
            updateKwaiAppId(appId)
            // errorCode 1 maps to Success, -1 to Cancel and -1005 to Failed -3. Any other code
            // becomes -4 with the SDK's code and message.
            addKwaiAPIEventListerer { resp: BaseResp ->
                XDLogger.i("KuaiShou Share onRespResult: ${resp.errorCode}, ${resp.errorMsg}")
                when (resp.errorCode) {
                    1 -> sendResult(callback, ShareResult.Success())
                    -1 -> sendResult(callback, ShareResult.Cancel)
                    -1005 -> sendResult(callback, ShareResult.Failed(-3, "KuaiShou is not installed"))
                    else -> sendResult(callback, ShareResult.Failed(-4, "KuaiShou share failed, code: ${resp.errorCode}, msg: ${resp.errorMsg ?: ""}"))
                }
            }
        }
        return true
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        // A null request reports -1. sendReq returning false, or a missing API instance, reports
        // -4.
        generateShareReq(activity, shareParam as KuaiShouShareParam)?.let {
            val shareSend = kwaiOpenAPI?.sendReq(it, activity)
            if (shareSend != true) {
                sendResult(callback, ShareResult.Failed(-4, "unexpected KuaiShou share failed, please check log"))
            }else {
                // Stays true until sendResult runs, which happens when the listener receives a
                // response.
                ShareManager.getInstance().shouldCancelShareOnResume = true
            }
        } ?: sendResult(callback, ShareResult.Failed(-1, "KuaiShou share param is invalid"))

    }

    /**
     * KuaiShou results come through the listener registered in checkValid, not through activity
     * results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

}
