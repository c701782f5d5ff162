package com.xd.sdk.common.net.service

import com.xd.sdk.common.config.XDGServerConfig
import com.xd.sdk.common.data.model.DevicePreferencesConfig
import com.xd.sdk.common.entities.AgreementConfigV2
import com.xd.sdk.common.entities.AgreementConfirmParam
import com.xd.sdk.common.entities.AgreementConfirmResult
import com.xd.sdk.common.entities.UploadConfigWrapper

import f0.a_2
import f0.f_2
import f0.o_2

import io.reactivex.Single

/**
 * Members may have no caller in this module.
 */
@Suppress("unused")
internal interface CommonApi {
    @f_2("/api/init/v1/config")
    fun fetchTDSCoreConfig(): B.f_2<XDGServerConfig>

    // v2
    @f_2("/api/init/v2/agreement")
    fun fetchAgreementConfigV2(): B.f_2<AgreementConfigV2>

    @o_2("/api/account/v1/agreement/confirm")
    fun uploadAgreementConfirm(@a_2 agreementConfirmParam: AgreementConfirmParam): B.f_2<AgreementConfirmResult>

    /**
     * This returns Single<Unit> rather than the wrapper type the other calls use.
     */
    @o_2("/api/config/v1/device/set")
    fun updateDevicePreferences(@a_2 devicePreferencesConfig: DevicePreferencesConfig): Single<Unit>

    /**
     * The body may be null.
     */
    @o_2("/api/v1/config/upload")
    fun uploadConfig(@a_2 configWrapper: UploadConfigWrapper?): B.f_2<Any>
}
