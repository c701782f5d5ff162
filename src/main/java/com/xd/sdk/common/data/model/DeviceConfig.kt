package com.xd.sdk.common.data.model

/**
 * 通用-用户偏好设置
 * */
internal data class DeviceConfig(
    val enabled: Boolean? = null,
    val enabledDaytime: Boolean? = null,
    val enabledNighttime: Boolean? = null,
    val pushType: String? = null,
    val pushId: String? = null,
)
