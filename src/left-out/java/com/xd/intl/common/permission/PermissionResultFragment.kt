/*
 * Headless fragment that issues a runtime permission request and relays the result to a one-shot
 * callback. requestPermission stores the callback and asks the system. onRequestPermissionsResult
 * ignores other request codes; for its own code it invokes the callback once, clears it and
 * removes the fragment.
 */
package com.xd.intl.common.permission

import android.app.Fragment
import android.os.Build
import android.os.Bundle

/**
 * 权限获取结果回调fragment
 */
class PermissionResultFragment : Fragment() {
    companion object {
        const val TAG = "com.xd.sdk.PermissionResultFragment"

        private const val PERMISSION_REQUEST_CODE = 100
    }

    private var callback: ((Array<out String>, IntArray) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the same instance, and with it the stored callback, across configuration changes
        // while the system dialog is showing.
        retainInstance = true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (PERMISSION_REQUEST_CODE == requestCode) {
            callback?.invoke(permissions, grantResults)
            callback = null
            fragmentManager?.run {
                beginTransaction()?.apply {
                    remove(this@PermissionResultFragment)
                    // Where available, the removal is committed synchronously so it happens at
                    // once. State loss is allowed because the result can arrive after the activity
                    // has saved its state.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        commitNowAllowingStateLoss()
                    } else {
                        commitAllowingStateLoss()
                    }
                }
            }
        }
    }

    fun requestPermission(
        permissions: Array<String>,
        callback: ((Array<out String>, IntArray) -> Unit)? = null
    ) {
        this.callback = callback
        requestPermissions(permissions, PERMISSION_REQUEST_CODE)
    }
}
