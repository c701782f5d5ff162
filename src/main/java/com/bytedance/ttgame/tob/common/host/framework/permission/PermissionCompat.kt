/*
 * Sends permission checks to PermissionController. The write-external-storage permission is
 * dropped only when the app's target SDK and the device are both at API 30 or above and the
 * FWService settings enable target30Compat. In that case a wrapping listener rebuilds the results
 * in the caller's original order and reports the dropped permission as granted, so the caller's
 * listener gets arrays that match the permissions it passed in.
 */
package com.bytedance.ttgame.tob.common.host.framework.permission

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build

import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.common.host.framework.service.FWService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager

object PermissionCompat {
    private const val TAG = "PermissionCompat"

    @JvmStatic
    fun checkPermissionCompatTarget30(
        activity: Activity,
        permissions: Array<String>,
        listener: IPermissionReqListener
    ) {
        // If either the target SDK or the device is below 30, the original array goes through
        // unchanged.
        if (activity.applicationInfo.targetSdkVersion < 30 || Build.VERSION.SDK_INT < 30) {
            ALogger.i(TAG, "Target30Compat: false")
            PermissionController.checkPermission(activity, permissions, listener)
            return
        }

        val service = ServiceManager.getService(FWService::class.java)

        // A missing service is handled the same as the setting being switched off.
        if (service == null || !service.getPermissionSettings().target30Compat) {
            ALogger.i(TAG, "Target30Compat: false")
            PermissionController.checkPermission(activity, permissions, listener)
            return
        }

        ALogger.i(TAG, "Target30Compat: true")

//      删除 WRITE_EXTERNAL_STORAGE 权限
        val list_permissions = ArrayList<String>().apply {
            permissions.forEach { permission ->
                if ("android.permission.WRITE_EXTERNAL_STORAGE" != permission) {
                    add(permission)
                }
            }
        }

        PermissionController.checkPermission(activity, list_permissions.toTypedArray(),
            object : IPermissionReqListener {
                override fun onPermissionRequest(
                    grant: Boolean,
                    requestedPermissions: Array<out String>,
                    grantedResults: IntArray
                ) {
                    // 按原始权限顺序还原结果，被删除的权限视为已授予
                    val list_grantedResults = IntArray(permissions.size)
                    // Example: asking for [CAMERA, WRITE_EXTERNAL_STORAGE] sends only [CAMERA],
                    // and a result of [DENIED] is rebuilt as [DENIED, GRANTED].
                    permissions.forEachIndexed { index, s ->
                        val indexOf = list_permissions.indexOf(s)
                        list_grantedResults[index] = if (indexOf == -1) PackageManager.PERMISSION_GRANTED else grantedResults[indexOf]
                    }

                    // The grant flag is passed on exactly as reported for the reduced request.
                    listener.onPermissionRequest(grant, permissions, list_grantedResults)
                }
            })
    }
}
