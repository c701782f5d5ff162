package com.bytedance.ttgame.tob.common.host.framework.serttings

import com.google.gson.annotations.SerializedName

/**
 * 关于权限相关的settings配置
 */
data class PermissionSettings (
    @SerializedName("target_30_compat")
    val target30Compat: Boolean = true
)
