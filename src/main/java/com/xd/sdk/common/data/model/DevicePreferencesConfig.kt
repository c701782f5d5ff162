package com.xd.sdk.common.data.model

/**
 * 通用-用户偏好设置
 */
internal data class DevicePreferencesConfig(val type: String = "PUSH", val config: DeviceConfig)
