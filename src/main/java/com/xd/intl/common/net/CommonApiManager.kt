/*
 * Sends device preference reports through the shared Api instance's common service and returns its
 * Single for the caller to subscribe to.
 */
package com.xd.intl.common.net

import com.xd.intl.common.data.model.DevicePreferencesConfig

import io.reactivex.Single

object CommonApiManager {

    /**
     * 上报用户设备偏好信息
     */
    fun updateDevicePreferences(devicePreferencesConfig: DevicePreferencesConfig): Single<Unit> {
        return Api.getInstance().commonApiService.updateDevicePreferences(devicePreferencesConfig)
    }
}
