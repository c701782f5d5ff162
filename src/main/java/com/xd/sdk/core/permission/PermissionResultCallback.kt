/*
 * Reports a permission outcome as an all-granted flag plus granted and denied names.
 */
package com.xd.sdk.core.permission

fun interface PermissionResultCallback {
    fun onResult(allGranted: Boolean, granted: List<String>, denied: List<String>)
}
