/*
 * checkPermission is the only entry point here: it asks PermissionInterceptor first, then checks
 * each permission itself, and only when one is missing adds a RequestFragment carrying the
 * listener and the array. The fragment asks the system in onCreate, reports to the listener, then
 * removes itself.
 */
package com.bytedance.ttgame.tob.common.host.framework.permission

import android.app.Activity
import android.app.Fragment
import android.content.pm.PackageManager

/**
 * Requests permissions: a handler set on PermissionInterceptor gets the request first. Otherwise
 * granted permissions are answered at once, and the missing ones are asked for through a headless
 * fragment that reports the system's answer.
 */
object PermissionController {
    private const val REQUEST_CODE = 0x6b5
    private const val FRAGMENT_TAG = "osdk_permission_request"

    @JvmStatic
    fun checkPermission(activity: Activity, permissions: Array<String>, listener: IPermissionReqListener) {
        if (PermissionInterceptor.handlePermissionRequest(permissions, listener)) {
            return
        }
        // Results keep the order of permissions, so the listener gets matching arrays.
        val results = IntArray(permissions.size) { activity.checkSelfPermission(permissions[it]) }
        // all() is true on an empty array, so zero permissions report granted with no fragment
        // added.
        if (results.all { it == PackageManager.PERMISSION_GRANTED }) {
            listener.onPermissionRequest(true, permissions, results)
            return
        }
        // The fields are set before the transaction runs because onCreate reads permissions.
        val fragment = RequestFragment()
        fragment.listener = listener
        fragment.permissions = permissions
        // Each call adds a new fragment under the same tag; no existing one is looked up.
        activity.fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss()
    }

    class RequestFragment : Fragment() {
        var listener: IPermissionReqListener? = null
        var permissions: Array<String> = emptyArray()

        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            super.onCreate(savedInstanceState)
            // Keeps this instance, with its listener and permissions, across configuration
            // changes.
            retainInstance = true
            // A fragment restored from saved state does not prompt again.
            if (savedInstanceState == null) {
                requestPermissions(permissions, REQUEST_CODE)
            }
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            if (requestCode != REQUEST_CODE) return
            // An empty grantResults, which Android sends for a cancelled request, counts as not
            // granted.
            val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            listener?.onPermissionRequest(granted, permissions, grantResults)
            // fragmentManager is null once detached, and then nothing is removed.
            fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
        }
    }
}
