/*
 * A fragment with no UI that makes one runtime permission request and passes the system's answer
 * to a stored callback. requestPermission stores the callback and asks with a fixed request code.
 * onRequestPermissionsResult checks that code, calls and clears the callback, then removes the
 * fragment.
 */
package com.xd.sdk.core.permission

import android.app.Fragment
import android.os.Build
import android.os.Bundle

class PermissionResultFragment : Fragment() {

    private var callback: ((Array<String>, IntArray) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is retained so it, and the callback it holds, survive a configuration
        // change of the host activity.
        retainInstance = true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (PERMISSION_REQUEST_CODE == requestCode) {
            callback?.invoke(permissions, grantResults)
            // Cleared so that each stored callback runs at most once.
            callback = null
            fragmentManager?.beginTransaction()?.let {
                it.remove(this)
                // commitNowAllowingStateLoss needs API 24; it removes the fragment at once, while
                // older versions queue the removal.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    it.commitNowAllowingStateLoss()
                } else {
                    it.commitAllowingStateLoss()
                }
            }
        }
    }

    fun requestPermission(
        permissions: Array<String>,
        callback: ((Array<String>, IntArray) -> Unit)? = null
    ) {
        this.callback = callback
        requestPermissions(permissions, PERMISSION_REQUEST_CODE)
    }

    companion object {
        const val TAG = "com.xd.sdk.PermissionResultFragment"

        private const val PERMISSION_REQUEST_CODE = 100
    }
}
