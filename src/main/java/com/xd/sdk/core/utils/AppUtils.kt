package com.xd.sdk.core.utils

import android.content.Context
import android.content.pm.PackageManager

object AppUtils {

    /**
     * True when the package is installed and visible to this app.
     */
    @JvmStatic
    fun checkApkExist(context: Context, packageName: String): Boolean {
        if (packageName.isEmpty()) return false
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * The label of this app, or null when it cannot be read.
     */
    @JvmStatic
    fun getAppName(context: Context?): String? {
        context ?: return null
        return runCatching {
            context.applicationInfo.loadLabel(context.packageManager).toString()
        }.getOrNull()
    }
}
