/*
 * Turns share media references into uris that other apps can open, and checks whether each share
 * platform's app is present. Strings are sorted by scheme prefix into the Uri overload of
 * getMediaUri or into handleAbsolutePath. The Uri overload dispatches by scheme to file, content
 * or path handlers, and for local files that exist they all converge on createFileProviderUri. The
 * optional callback fires only when a shareable uri is produced, never on pass-through or fallback
 * returns. isAppInstalled maps each platform to a package lookup or an SDK check and returns false
 * on any error.
 */
package com.xd.sharing.mix.util

import K0.b_2
import K0.e_2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build

import androidx.core.content.FileProvider

import com.tencent.tauth.d_2
import com.tiktok.open.sdk.core.appcheck.TikTokAppCheckUtil
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.FileUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.sharing.mix.base.SharePlatformType
import com.xingin.xhssharesdk.XhsShareSdkTools

import java.io.File

object ShareInternalUtility {
    @JvmStatic
    fun getMediaUri(context: Context, uriStr: String?, mediaUri: ((Uri) -> Unit)? = null): Uri? {
        if (uriStr.isNullOrEmpty()) {
            return null
        }
        if (
            uriStr.startsWith("content://")
            || uriStr.startsWith("file://")
            || uriStr.startsWith("http://")
            || uriStr.startsWith("https://")
        ) {
            // A parse failure is logged and yields null rather than falling back to path handling.
            try {
                val uri = Uri.parse(uriStr)
                return getMediaUri(context, uri, mediaUri)
            } catch (e: Exception) {
                XDLogger.w("$TAG parse Uri error: ${e.message}")
            }
            return null
        }
        return handleAbsolutePath(context, uriStr, mediaUri)
    }

    /**
     * http and https uris come back unchanged without invoking the callback. A uri with no scheme,
     * such as one parsed from "/sdcard/a.png", takes the absolute-path route. Any exception from
     * the handlers ends in null.
     */
    @JvmStatic
    fun getMediaUri(context: Context, uri: Uri?, mediaUri: ((Uri) -> Unit)? = null): Uri? {
        if (uri == null) {
            return null
        }
        try {
            return when (uri.scheme) {
                ContentResolver.SCHEME_FILE -> handleFileUri(context, uri, mediaUri)
                ContentResolver.SCHEME_CONTENT -> handleContentUri(context, uri, mediaUri)
                "http", "https" -> uri
                else -> handleAbsolutePath(context, uri.toString(), mediaUri)
            }
        } catch (e: Exception) {
            XDLogger.w("$TAG getMediaUri(Uri) error: ${e.message}")
        }
        return null
    }

    /**
     * If getMatchedPath returns null, the raw string is used as the path. An existing file becomes
     * a provider uri; otherwise getImageContentUriByFilePath is tried with the original path, not
     * the matched one. Null is returned when both fail.
     */
    private fun handleAbsolutePath(
        context: Context,
        path: String,
        mediaUri: ((Uri) -> Unit)? = null
    ): Uri? {
        try {
            val filePath = FileUtils.getMatchedPath(context, Uri.parse(path))
                ?: path
            val file = File(filePath)
            if (file.exists()) {
                return createFileProviderUri(context, file, mediaUri)
            } else {
                FileUtils.getImageContentUriByFilePath(context, path)?.let {
                    mediaUri?.invoke(it)
                    return it
                }
            }
        } catch (e: Exception) {
            XDLogger.w("handleAbsolutePath error: ${e.message}")
        }
        return null
    }

    /**
     * Never returns null: when the stream cannot be opened and no existing file is matched, the
     * original uri comes back without the callback. If openInputStream throws, the catch skips the
     * matched-path attempt and returns the original uri.
     */
    private fun handleContentUri(
        context: Context,
        uri: Uri,
        mediaUri: ((Uri) -> Unit)? = null
    ): Uri {
        try {
            // 首先尝试直接打开输入流来验证 URI 是否可访问
            context.contentResolver.openInputStream(uri)?.use {
                mediaUri?.invoke(uri)
                return uri
            }
            val filePath = FileUtils.getMatchedPath(context, uri)
            if (!filePath.isNullOrEmpty()) {
                val file = File(filePath)
                if (file.exists()) {
                    return createFileProviderUri(context, file, mediaUri)
                }
            }
        } catch (e: Exception) {
            XDLogger.w("handleContentUri error: ${e.message}")
        }
        return uri
    }

    /**
     * A missing file or empty path returns the uri unchanged without the callback. Exceptions here
     * propagate to getMediaUri, which turns them into null.
     */
    private fun handleFileUri(
        context: Context,
        uri: Uri,
        mediaUri: ((Uri) -> Unit)? = null
    ): Uri {
        val path = uri.path
        if (!path.isNullOrEmpty()) {
            val file = File(path)
            if (file.exists()) {
                return createFileProviderUri(context, file, mediaUri)
            }
        }
        return uri
    }

    /**
     * On API 24 and later, the file is passed with the authority "<packageName>.fileprovider", the
     * same authority the QQ check uses, and the result goes to the callback. Older versions get a
     * plain file uri and no callback.
     */
    private fun createFileProviderUri(
        context: Context,
        file: File,
        shareUri: ((Uri) -> Unit)? = null
    ): Uri {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val uri = FileProvider.g(
                context,
                "${context.packageName}.fileprovider",
                file
            )
            shareUri?.invoke(uri)
            return uri
        }
        return Uri.fromFile(file)
    }

    /**
     * A linear scan returns the first enum entry with a matching type, or null for unknown values.
     */
    @JvmStatic
    fun getSharePlatformByType(type: Int): SharePlatformType? {
        for (value in SharePlatformType.values()) {
            if (value.type == type) {
                return value
            }
        }
        return null
    }
    /**
     * Any Throwable is logged and becomes false, including the NameNotFoundException that
     * getPackageInfo throws for a missing package, so callers never see an exception.
     */
    @SuppressLint("QueryPermissionsNeeded")
    fun isAppInstalled(activity: Activity?, sharePlatformType: SharePlatformType): Boolean {
        fun checkAppInstalled(packageName: String, flags: Int = 0): Boolean {
            return activity?.packageManager?.getPackageInfo(packageName, flags) != null
        }
        if (activity == null) {
            XDLogger.w("isAppInstalled error : activity is null")
            return false
        }
        try {
            val hasInstalled = when (sharePlatformType) {
                SharePlatformType.DouYin -> {
                    // The setup below runs only when this call returns null, and it needs a
                    // non-empty DouYin appId in XDConfig; without one the method returns false.
                    if (e_2.c() == null) {
                        val configJson = XDConfigManager.getInstance().xdConfig
                        val clientKey = configJson?.douYinConfig?.appId
                        if (clientKey.isNullOrEmpty()) {
                            XDLogger.w("DouYin app_id not found, check XDConfig.json file")
                            return false
                        }

                        e_2.d(b_2(clientKey))
                        if (EnvHelper.isLogDebuggable()) {
                            e_2.j(true)
                        }
                    }
                    e_2.a(activity)?.isAppInstalled ?: false
                }
                SharePlatformType.Facebook -> checkAppInstalled(
                    "com.facebook.katana"
                )
                SharePlatformType.Instagram -> checkAppInstalled("com.instagram.android")
                SharePlatformType.Line -> checkAppInstalled("jp.naver.line.android")
                SharePlatformType.QQ -> {
                    // QQ needs an appId from XDConfig and returns false without one. From Android
                    // Q on, the "<packageName>.fileprovider" authority is passed as well.
                    val xdConfig = XDConfigManager.getInstance().xdConfig
                    val appId = xdConfig?.qqConfig?.appId
                    if (appId.isNullOrEmpty()) {
                        XDLogger.w("QQ app_id not found, check XDConfig.json file")
                        return false
                    }
                    val qqToken = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        d_2.i(
                            appId,
                            activity.applicationContext,
                            "${activity.packageName}.fileprovider"
                        )
                    } else {
                        d_2.h(
                            appId,
                            activity.applicationContext
                        )
                    }
                    qqToken.t(activity)
                }

                SharePlatformType.Twitter -> checkAppInstalled("com.twitter.android")
                // WeChat alone queries with GET_SIGNATURES; every other package check uses flags
                // 0.
                SharePlatformType.WeChat -> checkAppInstalled("com.tencent.mm", PackageManager.GET_SIGNATURES)
                SharePlatformType.Weibo -> U0.d_2.a(activity).g()
                SharePlatformType.XHS -> {
                    XhsShareSdkTools.isXhsInstalled(activity)
                }
                SharePlatformType.TapTap -> {
                    V0.e_2.b(activity)
                }
                SharePlatformType.TikTok -> TikTokAppCheckUtil.isTikTokAppInstalled(activity)
            }
            return hasInstalled
        } catch (e: Throwable) {
            XDLogger.e("check isAppInstalled error : ${e.message}")
        }
        return false
    }
    /**
     * The log prefix is used only in the getMediaUri warnings.
     */
    private const val TAG = "ShareInternalUtility"
}
