// Stand-in for TapSDK 3's common library: whether a TapTap client is installed.
package com.tds.common.utils

import android.content.Context
import com.taptap.sdk.share.utils.TapTapShareUtil

object TapGameUtil {
    @JvmStatic
    fun isTapTapInstalled(context: Context): Boolean = TapTapShareUtil.checkTapTapInstall(context)
}
