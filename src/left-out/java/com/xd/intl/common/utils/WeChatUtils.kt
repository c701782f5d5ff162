/*
 * Reports whether a fixed package is installed by asking PackageManager for its info; any lookup
 * failure returns false.
 */
package com.xd.intl.common.utils

import android.content.Context
import kotlin.jvm.JvmStatic

object WeChatUtils {
    /**
     * 检查是否安装了微信
     */
    @JvmStatic
    fun isWeChatAppInstalled(context: Context): Boolean {
        return try {
            context.packageManager.getPackageInfo("com.tencent.mm", 0) != null
        } catch (e: Exception) {
            false
        }
    }
}
