package com.bytedance.ttgame.tob.common.host.framework.service

import com.bytedance.ttgame.tob.common.host.framework.serttings.PermissionSettings
import com.bytedance.ttgame.tob.framework.service.annotation.IService

/**
 * FWService, FW 层面的一些特化配置获取
 */
interface FWService: IService {

    /**
     * 获取与权限相关的配置
     */
    fun getPermissionSettings(): PermissionSettings
}
