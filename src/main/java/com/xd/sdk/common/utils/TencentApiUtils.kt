/*
 * Passes the permission-granted flag to the Tencent SDK and discards any exception it throws.
 */
package com.xd.sdk.common.utils

import com.tencent.tauth.Tencent

object TencentApiUtils {

    @JvmStatic
    @Suppress("DEPRECATION")
    fun setIsPermissionGranted(isPermissionGranted: Boolean) {
        runCatching {
            Tencent.setIsPermissionGranted(isPermissionGranted)
        }
    }
}
