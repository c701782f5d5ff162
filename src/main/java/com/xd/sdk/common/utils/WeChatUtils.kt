/*
 * Reports whether package com.tencent.mm is installed; any lookup exception, such as package not
 * found, yields false.
 */
package com.xd.sdk.common.utils

import android.content.Context

object WeChatUtils {

    @JvmStatic
    fun isWeChatAppInstalled(context: Context): Boolean {
        try {
            if (context.packageManager.getPackageInfo("com.tencent.mm", 0) != null) return true
        } catch (e: Exception) {
        }
        return false
    }
}
