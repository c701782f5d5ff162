// Stand-in for the TapTap SDK share module: whether a TapTap client is installed.
package com.taptap.sdk.share.utils

import android.content.Context

object TapTapShareUtil {
    private val CLIENTS = listOf("com.taptap", "com.taptap.pad", "com.taptap.global")

    @JvmStatic
    fun checkTapTapInstall(context: Context): Boolean = installedClient(context) != null

    internal fun installedClient(context: Context): String? =
        CLIENTS.firstOrNull { runCatching { context.packageManager.getPackageInfo(it, 0) }.isSuccess }
}
