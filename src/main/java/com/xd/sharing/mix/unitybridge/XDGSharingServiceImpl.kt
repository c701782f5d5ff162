/*
 * Turns a share request given as a flat list of nullable strings and ints into a platform-specific
 * share parameter, hands it to XDGSharing, and reports the outcome to a BridgeCallback as a JSON
 * string. share first calls generateShareParamByType, which decodes the Base64 image fields and
 * picks a builder by matching type against SharePlatformType; a null result means the type is
 * unknown. Outcomes from the sharing layer are translated by generateShareCallback. Every reply,
 * including the unsupported-type error, is shaped by convert2BridgeResult into a code and message
 * pair.
 */
package com.xd.sharing.mix.unitybridge

import android.app.Activity
import android.util.Base64

import com.google.gson.Gson
import com.xd.sdk.enginebridge.IBridgeCallback
import com.xd.sdk.sharing.XDGSharing
import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.SharePlatformType
import com.xd.sdk.sharing.callback.XDGShareCallback
import com.xd.sdk.sharing.impl.douyin.DouYinShareParam
import com.xd.sdk.sharing.impl.facebook.FacebookShareParam
import com.xd.sdk.sharing.impl.ins.InstagramShareParam
import com.xd.sdk.sharing.impl.kwai.KuaiShouShareParam
import com.xd.sdk.sharing.impl.line.LineShareParam
import com.xd.sdk.sharing.impl.qq.QQShareParam
import com.xd.sdk.sharing.impl.sina.WeiboShareParam
import com.xd.sdk.sharing.impl.taptap.TapTapShareParam
import com.xd.sdk.sharing.impl.tiktok.TikTokShareParam
import com.xd.sdk.sharing.impl.twitter.TwitterShareParam
import com.xd.sdk.sharing.impl.wx.WeChatShareParam
import com.xd.sdk.sharing.impl.xhs.XhsShareParam
import com.xd.sdk.sharing.util.ShareInternalUtility

/**
 * [XDGSharingService] 接口实现
 */
class XDGSharingServiceImpl : XDGSharingService {
    /**
     * Arguments the chosen platform does not read are ignored rather than rejected, so callers may
     * fill every field; generateShareParamByType decides which fields each platform receives.
     */
    override fun share(
        activity: Activity,
        type: Int,
        sceneType: Int,
        contentText: String?,
        videoUri: String?,
        imageUri: String?,
        imageData: String?,
        title: String?,
        linkUrl: String?,
        linkTitle: String?,
        linkSummary: String?,
        linkThumb: String?,
        linkThumbData: String?,
        superGroupName: String?,
        superGroupSection: String?,
        superGroupExtras: String?,
        appId: String?,
        groupLabelId: String?,
        hashTagId: String?,
        hashAtUsers: String?,
        bridgeCallback: IBridgeCallback?,
    ) {
        val param = generateShareParamByType(
            type,
            sceneType,
            contentText,
            videoUri,
            imageUri,
            imageData,
            title,
            linkUrl,
            linkTitle,
            linkSummary,
            linkThumb,
            linkThumbData,
            superGroupName,
            superGroupSection,
            superGroupExtras,
            appId, groupLabelId,
            hashTagId,
            hashAtUsers
        )

        // When no parameter could be built, the callback gets code -4 and a message naming the
        // type; for type N the message is "unsupported share type: N". With a null bridgeCallback
        // that failure is silent.
        param?.let {
            XDGSharing.share(activity, param, generateShareCallback(bridgeCallback))
        } ?: bridgeCallback?.onResult(
            convert2BridgeResult(
                -4,
                "unsupported share type: $type"
            )
        )
    }

    /**
     * Maps the sharing layer's three outcomes to bridge JSON. Cancel gives code 60010 and success
     * gives code 0, both with an empty message; failure passes the platform's code and message
     * through unchanged. Returns null when there is no bridge callback, so XDGSharing.share then
     * receives a null callback.
     */
    private fun generateShareCallback(xdgBridgeCallback: IBridgeCallback?): XDGShareCallback? {
        xdgBridgeCallback?.let {
            return object : XDGShareCallback {
                override fun onCancel() {
                    xdgBridgeCallback.onResult(convert2BridgeResult(60010))
                }

                override fun onFailed(error: Int, message: String) {
                    xdgBridgeCallback.onResult(convert2BridgeResult(error, message))
                }

                override fun onSuccess() {
                    xdgBridgeCallback.onResult(convert2BridgeResult(0))
                }

            }
        }
        return null
    }


    /**
     * A type that matches no SharePlatformType returns false instead of throwing; known types
     * defer to XDGSharing.isAppInstalled.
     */
    override fun isAppInstalled(activity: Activity, type: Int): Boolean {
        return ShareInternalUtility.getSharePlatformByType(type)?.let {
            XDGSharing.isAppInstalled(activity, it)
        } ?: false
    }

    /**
     * Returns null only when type matches no SharePlatformType. Otherwise it always returns a
     * built parameter, even when every content field is null, because no content check happens
     * here.
     */
    private fun generateShareParamByType(
        type: Int,
        sceneType: Int,
        contentText: String?,
        videoUri: String?,
        imageUri: String?,
        imageData: String?,
        title: String?,
        linkUrl: String?,
        linkTitle: String?,
        linkSummary: String?,
        linkThumb: String?,
        linkThumbData: String?,
        superGroupName: String?,
        superGroupSection: String?,
        superGroupExtras: String?,
        appId: String?,
        groupLabelId: String?,
        hashTagId: String?,
        hashAtUsers: String?
    ): ISharePlatformParam? {
        // Malformed Base64 makes Base64.decode throw, and the catch turns that into null, so the
        // share still proceeds without image bytes instead of failing. A null imageData stays null
        // without any decoding.
        var imageDataByteArray: ByteArray?
        try {
            imageDataByteArray = imageData?.let {
                Base64.decode(it, Base64.DEFAULT)
            }
        } catch (exception: Exception) {
            imageDataByteArray = null
        }

        // The link thumbnail follows the same rule: bad Base64 silently drops the bytes, and only
        // linkThumb remains.
        var linkThumbDataByteArray: ByteArray?
        try {
            linkThumbDataByteArray = linkThumbData?.let {
                Base64.decode(it, Base64.DEFAULT)
            }
        } catch (exception: Exception) {
            linkThumbDataByteArray = null
        }
        // Takes the first enum entry whose type equals the argument, the same lookup as
        // ShareInternalUtility.getSharePlatformByType.
        val sharePlatformType =
            SharePlatformType.values().firstOrNull { it.type == type } ?: return null

        // This when is an expression over the enum with no else branch, so adding a
        // SharePlatformType value will not compile until a branch is added here. Each branch
        // forwards only the fields its builder is given; for example, WeChat never receives
        // videoUri or title.
        val intlPlatformParam: AbsShareParam<*, *> = when (sharePlatformType) {
            SharePlatformType.WeChat -> {
                WeChatShareParam.newBuilder()
                    .setContentText(contentText)
                    .setImageUrl(imageUri)
                    .setImageData(imageDataByteArray)
                    .setSceneType(sceneType)
                    .setLinkUrl(linkUrl)
                    .setLinkTitle(linkTitle)
                    .setLinkSummary(linkSummary)
                    .setLinkThumbUri(linkThumb)
                    .setLinkThumbData(linkThumbDataByteArray)
                    .build()
            }

            // Weibo is the only platform that receives the superGroup fields, and it gets no link
            // fields.
            SharePlatformType.Weibo -> {
                WeiboShareParam.newBuilder()
                    .setContentText(contentText)
                    .setImageUrl(imageUri)
                    .setImageData(imageDataByteArray)
                    .setVideoUrl(videoUri)
                    .setSuperGroupName(superGroupName)
                    .setSuperGroupSection(superGroupSection)
                    .setSuperGroupExtras(superGroupExtras)
                    .build()
            }

            // QQ and WeChat are the only branches that forward sceneType, linkTitle and the link
            // thumbnail fields.
            SharePlatformType.QQ -> {
                QQShareParam.newBuilder()
                    .setContentText(contentText)
                    .setImageUrl(imageUri)
                    .setImageData(imageDataByteArray)
                    .setSceneType(sceneType)
                    .setVideoUrl(videoUri)
                    .setLinkUrl(linkUrl)
                    .setLinkTitle(linkTitle)
                    .setLinkSummary(linkSummary)
                    .setLinkThumbUri(linkThumb)
                    .setLinkThumbData(linkThumbDataByteArray)
                    .build()
            }

            SharePlatformType.DouYin -> {
                DouYinShareParam.newBuilder()
                    .setContentText(contentText)
                    .setImageUrl(imageUri)
                    .setImageData(imageDataByteArray)
                    .setVideoUrl(videoUri)
                    .build()
            }
            SharePlatformType.XHS -> {
                XhsShareParam.newBuilder()
                    .setContentText(contentText)
                    .setImageUrl(imageUri)
                    .setImageData(imageDataByteArray)
                    .setVideoUrl(videoUri)
                    .setTitle(title)
                    .build()
            }
            // Facebook takes linkUrl and linkSummary, but no link title or thumbnail.
            SharePlatformType.Facebook -> {
                FacebookShareParam.newBuilder()
                    .setContentText(contentText)
                    .setImageUrl(imageUri)
                    .setImageData(imageDataByteArray)
                    .setVideoUrl(videoUri)
                    .setLinkUrl(linkUrl)
                    .setLinkSummary(linkSummary)
                    .build()
            }
            SharePlatformType.Twitter -> {
                TwitterShareParam.newBuilder()
                    .setContentText(contentText)
                    .setImageUrl(imageUri)
                    .setImageData(imageDataByteArray)
                    .setLinkUrl(linkUrl)
                    .build()
            }
            SharePlatformType.Line -> {
                LineShareParam.newBuilder()
                    .setContentText(contentText)
                    .setImageUrl(imageUri)
                    .setImageData(imageDataByteArray)
                    .setLinkUrl(linkUrl)
                    .build()
            }
            // TapTap alone reads appId, groupLabelId and hashTagId.
            SharePlatformType.TapTap -> {
                TapTapShareParam.newBuilder()
                    .setTitle(title)
                    .setContentText(contentText)
                    .setImageUrl(imageUri)
                    .setImageData(imageDataByteArray)
                    .setAppId(appId)
                    .setGroupLabelId(groupLabelId)
                    .setHashtagIds(hashTagId)
                    .setFailUrl(hashAtUsers)
                    .build()
            }
            SharePlatformType.TikTok -> {
                TikTokShareParam.newBuilder()
                    .setContentText(contentText)
                    .setImageUrl(imageUri)
                    .setImageData(imageDataByteArray)
                    .setVideoUrl(videoUri)
                    .build()
            }
            SharePlatformType.Instagram -> {
                InstagramShareParam.newBuilder()
                    .setContentText(contentText)
                    .setImageUrl(imageUri)
                    .setImageData(imageDataByteArray)
                    .setVideoUrl(videoUri)
                    .build()
            }
            SharePlatformType.KuaiShou -> {
                KuaiShouShareParam.newBuilder()
                    .setContentText(contentText)
                    .setImageUrl(imageUri)
                    .setImageData(imageDataByteArray)
                    .setVideoUrl(videoUri)
                    .also { builder -> hashTagId?.split(",")?.let { builder.setTags(it) } }
                    .build()
            }
        }
        return intlPlatformParam
    }

    /**
     * Serialises a two-key map into the reply. A null message becomes an empty string so the
     * message key is always present; for example, convert2BridgeResult(0) yields code 0 with an
     * empty message.
     */
    internal fun convert2BridgeResult(code: Int, message: String? = ""): String {
        return Gson().toJson(
            mapOf(
                "code" to code,
                "message" to (message ?: "")
            )
        )
    }
}
