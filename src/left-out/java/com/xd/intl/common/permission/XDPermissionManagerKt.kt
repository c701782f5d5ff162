/*
 * Runs a permission request through a PermissionResultFragment kept on the activity under its TAG,
 * which is reused when found, and hands the callback the permissions with their grant results.
 */
@file:JvmName("XDPermissionManagerKt")

package com.xd.intl.common.permission

import android.app.Activity

/**
 * 启动权限请求流程
 *
 * @param activity Activity
 * @param permissions 权限名称数组
 * @param callback 权限结果回调
 */
internal fun launchRequest(
    activity: Activity,
    permissions: Array<String>,
    callback: (Array<out String>, IntArray) -> Unit
) {
    val fragmentManager = activity.fragmentManager
    val permissionResultFragment =
        fragmentManager.findFragmentByTag(PermissionResultFragment.TAG) as? PermissionResultFragment
            ?: PermissionResultFragment().apply {
                fragmentManager
                    .beginTransaction()
                    .add(this, PermissionResultFragment.TAG)
                    .commitAllowingStateLoss()
                // Runs the add at once so the fragment is attached before requestPermission is
                // called on it.
                fragmentManager.executePendingTransactions()
            }
    permissionResultFragment.requestPermission(permissions, callback)
}
