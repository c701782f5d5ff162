/*
 * Holds an optional request handler through a soft reference and lets it take over permission
 * requests. handlePermissionRequest returns false when no handler was set or the reference has
 * been cleared.
 */
package com.bytedance.ttgame.tob.common.host.framework.permission

import java.lang.ref.SoftReference

object PermissionInterceptor {
    private var mHandler: SoftReference<IPermissionRequestHandler>? = null

    @JvmStatic
    fun handlePermissionRequest(
        permissions: Array<out String>,
        callback: IPermissionReqListener?
    ): Boolean {
        val handler = mHandler?.get()
        // 有已设置的 Handler 时交由其处理权限申请
        if (handler != null) {
            return handler.requestPermission(permissions, callback)
        }

        return false
    }

    @JvmStatic
    fun setPermissionRequestHandler(handler: IPermissionRequestHandler?) {
        // A null argument leaves any earlier handler in place.
        if (handler != null) {
            mHandler = SoftReference(handler)
        }
    }
}
