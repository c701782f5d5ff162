/*
 * Sends device preference reports through the shared Api instance's common service and returns its
 * Single for the caller to subscribe to.
 */
package com.xd.sdk.common.net

import com.xd.sdk.common.data.model.DevicePreferencesConfig

import io.reactivex.Single

object CommonApiManager {

    /**
     * 上报用户设备偏好信息
     */
    internal fun updateDevicePreferences(devicePreferencesConfig: DevicePreferencesConfig): Single<Unit> {
        return Api.getInstance().commonApiService.updateDevicePreferences(devicePreferencesConfig)
    }
}
