/*
 * Static helpers that check and request Android runtime permissions and report results through
 * PermissionResultCallback. Checks ask ContextCompat about each permission. When something is
 * missing, requestPermissions hands the request to launchRequest and turns the raw arrays it gets
 * back into granted and denied lists. openAppSettings opens the app's system settings page so the
 * user can grant permissions by hand.
 */
package com.xd.sdk.core.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.xd.sdk.core.log.XDLogger

object XDPermissionManager {
    private const val TAG = "XDPermissionManager"

    /**
     * 检查单个权限是否已授予
     *
     * @param context 上下文
     * @param permission 权限名称，例如 Manifest.permission.CAMERA
     * @return 是否已授权
     */
    @JvmStatic
    fun checkPermission(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 检查多个权限，找出尚未授予的权限
     *
     * @param context 上下文
     * @param permissions 权限名称数组
     * @return 未授予的权限列表，全部已授予时为空列表
     */
    @JvmStatic
    fun checkPermissions(context: Context, permissions: Array<String>): List<String> {
        // Keeps the input order; an empty input array gives an empty list, which
        // areAllPermissionsGranted counts as all granted.
        return permissions.filter { !checkPermission(context, it) }
    }

    /**
     * 判断是否所有权限都已授予
     *
     * @param context 上下文
     * @param permissions 权限名称数组
     * @return 是否所有权限都已授予
     */
    @JvmStatic
    fun areAllPermissionsGranted(context: Context, permissions: Array<String>): Boolean {
        return checkPermissions(context, permissions).isEmpty()
    }

    /**
     * 判断是否应该显示权限请求的解释（用户之前拒绝过一次，但没有选择"不再询问"）
     *
     * @param activity Activity
     * @param permission 权限名称
     * @return 是否应该显示解释
     */
    @JvmStatic
    fun shouldShowRequestPermissionRationale(activity: Activity, permission: String): Boolean {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
    }

    /**
     * 请求单个权限
     *
     * @param activity Activity
     * @param permission 权限名称
     * @param callback 权限结果回调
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
     *
     * @param activity Activity
     * @param permissions 权限名称数组
     * @param callback 权限结果回调
     */
    @JvmStatic
    fun requestPermissions(
        activity: Activity,
        permissions: Array<String>,
        callback: PermissionResultCallback
    ) {
        // When nothing is missing, the callback runs synchronously with every requested name
        // listed as granted, and no fragment or system dialog is involved.
        if (checkPermissions(activity, permissions).isEmpty()) {
            callback.onResult(true, permissions.toList(), emptyList())
            return
        }
        // The whole array is requested, not just the missing names, so permissions that were
        // already granted also come back in the result.
        launchRequest(
            activity,
            permissions,
        ) { out, grantResults ->
            val grantedList = mutableListOf<String>()
            val deniedList = mutableListOf<String>()
            var allGranted = true
            // Loops over the names the system returned (out), not the original array. An empty
            // grantResults, which Android sends when the request is interrupted, marks every name
            // as denied. Example: out [CAMERA, RECORD_AUDIO] with results [GRANTED, DENIED] gives
            // granted [CAMERA], denied [RECORD_AUDIO] and allGranted false.
            out.forEachIndexed { index, s ->
                if (grantResults.isNotEmpty()
                    && grantResults[index] == PackageManager.PERMISSION_GRANTED
                ) {
                    grantedList.add(s)
                } else {
                    deniedList.add(s)
                    allGranted = false
                }
            }
            callback.onResult(allGranted, grantedList, deniedList)
        }
    }

    /**
     * 打开应用设置页，让用户手动授权
     *
     * @param context Context
     */
    @JvmStatic
    fun openAppSettings(context: Context) {
        // Any exception from building or starting the intent, such as no activity being able to
        // handle it, is logged and not rethrown.
        runCatching {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // Builds a uri of the form package:<packageName>, which opens this app's details page.
            val uri = Uri.fromParts("package", context.packageName, null)
            intent.data = uri
            context.startActivity(intent)
        }.onFailure {
            XDLogger.e("Failed to open app settings: ${it.message}")
        }
    }
}
