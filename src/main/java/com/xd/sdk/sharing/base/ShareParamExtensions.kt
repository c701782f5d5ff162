/*
 * Turns a JSON object into the share parameter object for the receiving platform type. Common
 * fields are read once: an absent or empty string becomes null, and a Base64 field becomes null if
 * it fails to decode. The when then picks that platform's builder and copies only the fields it
 * accepts. Some platforms also read their own extra keys straight from the JSON.
 */
package com.xd.sdk.sharing.base

import android.util.Base64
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
import org.json.JSONObject

fun SharePlatformType.buildShareParam(data: JSONObject): ISharePlatformParam {
    val contentText = data.optStringOrNull("contentText")
    val videoUrl = data.optStringOrNull("videoUrl")
    val imageUrl = data.optStringOrNull("imageUrl")
    // Base64.decode throws IllegalArgumentException on malformed input; runCatching turns that
    // into null, so bad image data counts as absent instead of failing the whole build.
    val imageData = data.optStringOrNull("imageData")?.let { raw ->
        runCatching { Base64.decode(raw, Base64.DEFAULT) }.getOrNull()
    }
    val title = data.optStringOrNull("title")
    val linkUrl = data.optStringOrNull("linkUrl")
    val linkTitle = data.optStringOrNull("linkTitle")
    val linkSummary = data.optStringOrNull("linkSummary")
    val linkThumbUri = data.optStringOrNull("linkThumbUri")
    val linkThumbData = data.optStringOrNull("linkThumbData")?.let { raw ->
        runCatching { Base64.decode(raw, Base64.DEFAULT) }.getOrNull()
    }
    // scene defaults to 0 when the key is missing; optInt also falls back to 0 for a value it
    // cannot turn into a number, such as "abc".
    val scene = data.optInt("scene", 0)

    // The when is used as an expression with no else branch, so it must be exhaustive over
    // SharePlatformType; any new type needs a branch here or the code will not compile.
    return when (this) {
        SharePlatformType.QQ -> QQShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setSceneType(scene)
            .setVideoUrl(videoUrl)
            .setLinkUrl(linkUrl)
            .setLinkTitle(linkTitle)
            .setLinkSummary(linkSummary)
            .setLinkThumbUri(linkThumbUri)
            .setLinkThumbData(linkThumbData)
            .build()

        SharePlatformType.WeChat -> WeChatShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setSceneType(scene)
            .setLinkUrl(linkUrl)
            .setLinkTitle(linkTitle)
            .setLinkSummary(linkSummary)
            .setLinkThumbUri(linkThumbUri)
            .setLinkThumbData(linkThumbData)
            .build()

        // Weibo takes no scene or link fields and reads its three superGroup keys directly from
        // data.
        SharePlatformType.Weibo -> WeiboShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setVideoUrl(videoUrl)
            .setSuperGroupName(data.optStringOrNull("superGroupName"))
            .setSuperGroupSection(data.optStringOrNull("superGroupSection"))
            .setSuperGroupExtras(data.optStringOrNull("superGroupExtras"))
            .build()

        SharePlatformType.DouYin -> DouYinShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setVideoUrl(videoUrl)
            .build()

        SharePlatformType.XHS -> XhsShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setVideoUrl(videoUrl)
            .setTitle(title)
            .build()

        SharePlatformType.Facebook -> FacebookShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setVideoUrl(videoUrl)
            .setLinkUrl(linkUrl)
            .setLinkSummary(linkSummary)
            .build()

        // Twitter and Line take only text, image and linkUrl.
        SharePlatformType.Twitter -> TwitterShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setLinkUrl(linkUrl)
            .build()

        SharePlatformType.Line -> LineShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setLinkUrl(linkUrl)
            .build()

        // TapTap reads its tap-prefixed keys and failUrl directly from data, and takes no video
        // URL.
        SharePlatformType.TapTap -> TapTapShareParam.newBuilder()
            .setTitle(title)
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setAppId(data.optStringOrNull("tapAppId"))
            .setGroupLabelId(data.optStringOrNull("tapGroupLabelId"))
            .setHashtagIds(data.optStringOrNull("tapHashtagIds"))
            .setFailUrl(data.optStringOrNull("failUrl"))
            .build()
        SharePlatformType.TikTok -> TikTokShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setVideoUrl(videoUrl)
            .build()
        SharePlatformType.Instagram -> InstagramShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setVideoUrl(videoUrl)
            .build()

        // KuaiShou splits the tapHashtagIds string on commas, so "a,b" gives ["a", "b"], while "
        // a, b" keeps the spaces. setTags is called only when that key holds a non-empty string;
        // otherwise the builder keeps its own default tags.
        SharePlatformType.KuaiShou -> KuaiShouShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setVideoUrl(videoUrl)
            .also { builder ->
                data.optStringOrNull("tapHashtagIds")?.split(",")?.let { builder.setTags(it) }
            }
            .build()
    }
}

/**
 * Returns null for a missing key, a JSON null, a non-string value such as a number, or an empty
 * string. opt gives JSONObject.NULL for a JSON null, which fails the String cast. A string of only
 * spaces is kept as is.
 */
private fun JSONObject.optStringOrNull(key: String): String? {
    val value = opt(key) as? String
    return if (value.isNullOrEmpty()) null else value
}
