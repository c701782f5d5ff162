/*
 * Turns a media reference (a content, file or http(s) URI, or a plain path) into a URI another app
 * can read, and tells whether a share target's app is on the device. The String overload of
 * getMediaUri sends scheme-prefixed text to the Uri overload and everything else to
 * handleAbsolutePath. The Uri overload picks a handler by scheme, and any local file that is found
 * ends in createFileProviderUri, which also runs the optional grant callback. Failures are logged
 * and give null or the unchanged input. isAppInstalled picks a per-platform check and turns any
 * Throwable into false.
 */
package com.xd.sdk.sharing.util

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.bytedance.sdk.open.douyin.DouYinOpenConfig
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.kwai.opensdk.sdk.utils.KwaiPlatformUtil
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.tencent.tauth.Tencent
import com.tiktok.open.sdk.core.appcheck.TikTokAppCheckUtil
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.FileUtils
import com.xd.sdk.sharing.base.SharePlatformType
import com.xd.sdk.taptap.wrapper.TapSDKWrapper
import com.xingin.xhssharesdk.XhsShareSdkTools
import java.io.File
import kotlin.io.use

internal object ShareInternalUtility {

    /**
     * 将本地资源的媒体地址转换为 ContentProvider uri，同时授权当前 App 读取 uri
     * @param context 上下文
     * @param mediaUri 包含完整路径的地址 uri
     * @param grantUriPermissionBlock 授权 uri
     */
    @JvmOverloads
    @JvmStatic
    fun getMediaUri(context: Context, mediaUri: Uri?, grantUriPermissionBlock: ((Uri) -> Unit)? = null): Uri? {
        // A null input gives null without logging; every other failure inside the try is logged
        // and also ends in null.
        if (mediaUri == null)
            return null
        try {
            // A URI with no scheme, such as "/sdcard/a.png", or any scheme not listed falls to the
            // else branch, and its whole text is treated as a file path.
            val uri = when (mediaUri.scheme) {
                ContentResolver.SCHEME_CONTENT -> {
                    handleContentUri(context, mediaUri, grantUriPermissionBlock)
                }
                ContentResolver.SCHEME_FILE -> {
                    handleFileUri(context, mediaUri, grantUriPermissionBlock)
                }
                "http", "https" -> {
                    // Remote URIs pass through unchanged, and the grant callback is not called for
                    // them.
                    mediaUri
                }
                else -> handleAbsolutePath(context, mediaUri.toString(), grantUriPermissionBlock)
            }
            return uri
        } catch (e: Exception) {
            XDLogger.w("ShareInternalUtility getMediaUri(Uri) error: ${e.message}")
        }
        return null
    }

    /**
     * Only a non-empty path naming an existing file is converted; a missing file returns the same
     * file URI without calling the grant callback.
     */
    private fun handleFileUri(context: Context, fileUri: Uri, grantUriPermissionBlock: ((Uri) -> Unit)?): Uri {
        val path = fileUri.path
        if (!path.isNullOrEmpty() && File(path).exists()) {
            return createFileProviderUri(context, File(path), grantUriPermissionBlock)
        }
        return fileUri
    }

    private fun handleContentUri(context: Context, contentUri: Uri, grantUriPermissionBlock: ((Uri) -> Unit)?): Uri {
        try {
            // If the stream opens, the original URI is readable as it is, so it is granted and
            // returned; use closes the stream right away.
            context.contentResolver.openInputStream(contentUri)?.use {
                grantUriPermissionBlock?.invoke(contentUri)
                // Makes the block's value non-null even when no callback was given, so the
                // fallback below runs only when openInputStream itself returned null.
                Unit
            } ?: run {
                // Fallback when the resolver gave no stream: the URI is resolved to a file path
                // and, if that file exists, re-exposed through FileProvider.
                val filePath = FileUtils.getMatchedPath(context, contentUri)
                if (!filePath.isNullOrEmpty()) {
                    val file = File(filePath)
                    if (file.exists())
                        return createFileProviderUri(context, file, grantUriPermissionBlock)
                }
            }
        } catch (e: Exception) {
            XDLogger.w("handleContentUri error: ${e.message}")
            // A throwing open, for example on a missing document, returns the input URI untouched
            // and ungranted.
            return contentUri
        }
        return contentUri
    }

    private fun handleAbsolutePath(context: Context, absolutePath: String, grantUriPermissionBlock: ((Uri) -> Unit)?): Uri? {
        try {
            // When getMatchedPath finds nothing, the raw string itself is tried as the path.
            var filePath: String? = FileUtils.getMatchedPath(context, Uri.parse(absolutePath))
            if (filePath == null) {
                filePath = absolutePath
            }
            val file = File(filePath)
            if (file.exists()) {
                return createFileProviderUri(context, file, grantUriPermissionBlock)
            }
            // With no file at that path, FileUtils is asked for an image content URI by the
            // original string; only a non-null result is granted and returned.
            val imageUri = FileUtils.getImageContentUriByFilePath(context, absolutePath)
            if (imageUri != null) {
                grantUriPermissionBlock?.invoke(imageUri)
                return imageUri
            }
        } catch (e: Exception) {
            XDLogger.w("handleAbsolutePath error: ${e.message}")
        }

        // Reached when neither lookup succeeds or when any step throws.
        return null
    }

    private fun createFileProviderUri(context: Context, file: File, grantUriPermissionBlock: ((Uri) -> Unit)?): Uri {
        // On API 24 and above the authority is the app's package name plus ".fileprovider", so
        // package a.b gives a.b.fileprovider. FileProvider throws if no provider with that
        // authority is declared, and the callers catch that.
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file)
        } else {
            // Below API 24 a plain file URI is used.
            Uri.fromFile(file)
        }
        // The callback runs only where a FileProvider URI was built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            grantUriPermissionBlock?.invoke(uri)
        }
        return uri
    }

    /**
     * 将本地资源的普通路径地址转换为 ContentProvider uri
     * @param context 上下文
     * @param mediaAbsolutePath 文件在本地存储中的路径
     * @param grantUriPermissionBlock 授权 uri
     */
    @JvmOverloads
    @JvmStatic
    fun getMediaUri(context: Context, mediaAbsolutePath: String?, grantUriPermissionBlock: ((Uri) -> Unit)? = null): Uri? {
        // Null and "" both give null.
        if (mediaAbsolutePath.isNullOrEmpty())
            return null

        if (mediaAbsolutePath.startsWith("content://")
            || mediaAbsolutePath.startsWith("file://")
            || mediaAbsolutePath.startsWith("http://")
            || mediaAbsolutePath.startsWith("https://")) {
            try {
                val uri = Uri.parse(mediaAbsolutePath)
                return getMediaUri(context, uri, grantUriPermissionBlock)
            } catch (e: Exception) {
                XDLogger.w("ShareInternalUtility parse Uri error: ${e.message}")
            }
            // Reached only when parsing throws; errors inside the Uri overload are handled there.
            return null
        }
        return handleAbsolutePath(context, mediaAbsolutePath, grantUriPermissionBlock)
    }

    /**
     * 根据类型值获取分享平台
     */
    @JvmStatic
    fun getSharePlatformByType(type: Int): SharePlatformType? {
        // Scans in declaration order; the first constant whose type equals the argument wins, and
        // an unknown value gives null.
        for (sharePlatformType in SharePlatformType.values()) {
            if (sharePlatformType.type == type) {
                return sharePlatformType
            }
        }
        return null
    }

    fun isAppInstalled(activity: Activity?, sharePlatformType: SharePlatformType): Boolean {
        // A null activity is logged as a warning and reported as not installed.
        if (activity == null) {
            XDLogger.w("isAppInstalled error : activity is null")
            return false
        }
       // Every branch yields a Boolean, and any Throwable from an SDK or PackageManager call is
       // caught below and turned into false.
       return try {
            // Platforms with no branch here fall to else and give false.
            when (sharePlatformType) {
                SharePlatformType.DouYin -> {
                    // The DouYin factory is configured only when it has no config yet, using the
                    // app id from XDConfig; later calls reuse that config.
                    if (DouYinOpenApiFactory.getConfig() == null) {
                        val appId = XDConfigManager.getInstance().xdConfig?.douYinConfig?.appId
                        if (appId.isNullOrEmpty()) {
                            XDLogger.w("DouYin app_id not found, check XDConfig.json file")
                            return false
                        }
                        val config = DouYinOpenConfig(appId)
                        DouYinOpenApiFactory.init(config)
                        if (EnvHelper.isLogDebuggable()) {
                            DouYinOpenApiFactory.setDebuggable(true)
                        }
                    }
                    // create may return null, which counts as not installed.
                    DouYinOpenApiFactory.create(activity)?.isAppInstalled ?: false
                }

                SharePlatformType.Facebook -> {
                    // getPackageInfo throws NameNotFoundException for a missing package, which the
                    // catch below turns into false; a returned object means installed.
                    val packageInfo: PackageInfo? =
                        activity.packageManager.getPackageInfo("com.facebook.katana", 0)
                    packageInfo != null
                }

                SharePlatformType.QQ -> {
                    val appId = XDConfigManager.getInstance().xdConfig?.qqConfig?.appId
                    if (appId.isNullOrEmpty()) {
                        XDLogger.w("QQ app_id not found, check XDConfig.json file")
                        return false
                    }
                    // From Android 10 the Tencent instance also gets the "<package>.fileprovider"
                    // authority; a new instance is created on every call.
                    val qqTencent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Tencent.createInstance(appId, activity.applicationContext, "${activity.packageName}.fileprovider")
                    } else {
                        Tencent.createInstance(appId, activity.applicationContext)
                    }
                    qqTencent.isQQInstalled(activity)
                }

                SharePlatformType.Weibo -> {
                    val weiboAPI = WBAPIFactory.createWBAPI(activity)
                    weiboAPI.isWBAppInstalled
                }

                SharePlatformType.WeChat -> {
                    val packageInfo: PackageInfo? =
                        activity.packageManager.getPackageInfo("com.tencent.mm", PackageManager.GET_SIGNATURES)
                    packageInfo != null
                }

                SharePlatformType.Line -> {
                    val packageInfo: PackageInfo? =
                        activity.packageManager.getPackageInfo("jp.naver.line.android", 0)
                    packageInfo != null
                }

                SharePlatformType.Twitter -> {
                    val packageInfo: PackageInfo? =
                        activity.packageManager.getPackageInfo("com.twitter.android", 0)
                    packageInfo != null
                }

                SharePlatformType.XHS -> {
                    XhsShareSdkTools.isXhsInstalled(activity)
                }

                SharePlatformType.TapTap -> {
                    TapSDKWrapper.isAppInstalled(activity)
                }
                SharePlatformType.TikTok -> {
                    TikTokAppCheckUtil.isTikTokAppInstalled(activity)
                }
                SharePlatformType.Instagram -> {
                    val packageInfo: PackageInfo? =
                        activity.packageManager.getPackageInfo("com.instagram.android", 0)
                    packageInfo != null
                }

                SharePlatformType.KuaiShou -> {
                    // True if the Kwai utility reports either of the two listed app identifiers as
                    // installed.
                    val validateAppList = KwaiPlatformUtil.validateAppInstalled(activity, arrayOf("kwai_app", "nebula_app"))
                    validateAppList.isNotEmpty()
                }
                else -> false
            }

        } catch (e: Throwable) {
            // Logged at error level, unlike the warnings above, before returning false.
            XDLogger.e("check isAppInstalled error : ${e.message}")
            false
        }
    }
}
