package com.bytedance.ttgame.tob.common.host.framework.permission

/**
 * Lets the host take over permission requests; returns whether it handled the request.
 */
interface IPermissionRequestHandler {
    fun requestPermission(permissions: Array<out String>, listener: IPermissionReqListener?): Boolean
}
