/*
 * Wraps runtime permission checks and requests, and exposes them to Java callers through
 * @JvmStatic. A request skips the system dialog when everything is already granted. Otherwise
 * launchRequest gets the system result, which is split into granted and denied lists and delivered
 * through PermissionResultCallback. openAppSettings is the fallback when the user must grant a
 * permission by hand.
 */
package com.xd.intl.common.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.xd.intl.common.utils.XDLogger

/**
 * 权限检查和请求工具类
 *
 */
object XDPermissionManager {

    private const val TAG = "XDPermissionManager"

    /**
     * 检查权限是否被授权
     */
    @JvmStatic
    fun checkPermission(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 检查多个权限，返回未授权的权限列表
     */
    @JvmStatic
    fun checkPermissions(context: Context, permissions: Array<String>): List<String> {
        // Keeps the input order, and an empty array yields an empty list.
        return permissions.filter { !checkPermission(context, it) }
    }

    /**
     * 检查是否所有权限都被授权
     */
    @JvmStatic
    fun areAllPermissionsGranted(context: Context, permissions: Array<String>): Boolean {
        return checkPermissions(context, permissions).isEmpty()
    }

    /**
     * 请求单个权限
     */
    @JvmStatic
    fun requestPermission(
        activity: Activity,
        permission: String,
        callback: PermissionResultCallback
    ) {
        requestPermissions(activity, arrayOf(permission), callback)
    }

    /**
     * 请求多个权限
     */
    @JvmStatic
    fun requestPermissions(
        activity: Activity,
        permissions: Array<String>,
        callback: PermissionResultCallback
    ) {
        // 如果权限已全部授权，直接回调
        if (checkPermissions(activity, permissions).isEmpty()) {
            // An empty permissions array also takes this path: it reports allGranted with empty
            // lists and never prompts.
            callback.onResult(
                allGranted = true,
                grantedPermissions = permissions.toList(),
                deniedPermissions = emptyList()
            )
            return
        }

        // 发起权限请求，按结果拆分已授权与被拒绝的权限
        launchRequest(activity, permissions) { out, grantResults ->
            val granted = mutableListOf<String>()
            val denied = mutableListOf<String>()
            var allGranted = true
            // Example: out [CAMERA, RECORD_AUDIO] with results [GRANTED, DENIED] gives granted
            // [CAMERA], denied [RECORD_AUDIO] and allGranted false. Empty grantResults, as when
            // the request is interrupted, count every permission as denied.
            out.indices.forEach { index ->
                if (grantResults.isNotEmpty() && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(out[index])
                } else {
                    allGranted = false
                    denied.add(out[index])
                }
            }
            callback.onResult(allGranted, granted, denied)
        }
    }

    /**
     * 检查是否应该显示权限请求说明
     */
    @JvmStatic
    fun shouldShowRequestPermissionRationale(activity: Activity, permission: String): Boolean {
        // In the framework this is true after an earlier denial without "don't ask again", and
        // false before any request has been made.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
    }

    /**
     * 打开应用设置页面（用于用户手动授权）
     */
    @JvmStatic
    fun openAppSettings(context: Context) {
        runCatching {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                // The package URI points the settings screen at this app's own details page.
                data = Uri.fromParts("package", context.packageName, null)
            }
            // Any failure here, such as no activity handling the settings intent, is logged rather
            // than thrown.
            context.startActivity(intent)
        }.onFailure {
            XDLogger.e("Failed to open app settings: ${it.message}")
        }
    }
}
