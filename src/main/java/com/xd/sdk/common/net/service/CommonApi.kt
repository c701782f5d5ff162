/*
 * Declares the Retrofit calls used at startup: fetching the server config and the v2 agreement,
 * confirming an agreement, setting device preferences and uploading a config. Every path begins
 * with a slash, so Retrofit resolves it from the host root and drops any path in the base URL.
 */
package com.xd.sdk.common.net.service

import com.xd.sdk.common.config.XDGServerConfig
import com.xd.sdk.common.data.model.DevicePreferencesConfig
import com.xd.sdk.common.entities.AgreementConfigV2
import com.xd.sdk.common.entities.AgreementConfirmParam
import com.xd.sdk.common.entities.AgreementConfirmResult
import com.xd.sdk.common.entities.UploadConfigWrapper

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

import io.reactivex.Observable
import io.reactivex.Single

@Suppress("unused")
internal interface CommonApi {
    @GET("/api/init/v1/config")
    fun fetchTDSCoreConfig(): Observable<XDGServerConfig>

    // v2
    @GET("/api/init/v2/agreement")
    fun fetchAgreementConfigV2(): Observable<AgreementConfigV2>

    @POST("/api/account/v1/agreement/confirm")
    fun uploadAgreementConfirm(@Body agreementConfirmParam: AgreementConfirmParam): Observable<AgreementConfirmResult>

    /**
     * Returns Single<Unit>, so callers learn only success or error and get no response body.
     */
    @POST("/api/config/v1/device/set")
    fun updateDevicePreferences(@Body devicePreferencesConfig: DevicePreferencesConfig): Single<Unit>

    @POST("/api/v1/config/upload")
    fun uploadConfig(@Body configWrapper: UploadConfigWrapper?): Observable<Any>
}
