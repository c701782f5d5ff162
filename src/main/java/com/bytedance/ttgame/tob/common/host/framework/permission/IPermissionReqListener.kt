package com.bytedance.ttgame.tob.common.host.framework.permission

/**
 * The result of a permission request, with one result per requested permission in its order.
 */
interface IPermissionReqListener {
    fun onPermissionRequest(grant: Boolean, permissions: Array<out String>, grantResults: IntArray)
}
