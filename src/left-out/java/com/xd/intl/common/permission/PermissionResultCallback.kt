package com.xd.intl.common.permission

/**
 * Both lists keep request order. allGranted is true only when deniedPermissions is empty.
 */
fun interface PermissionResultCallback {
    fun onResult(allGranted: Boolean, grantedPermissions: List<String>, deniedPermissions: List<String>)
}
