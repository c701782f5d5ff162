/*
 * Declares the account and login HTTP endpoints for Retrofit, each returning an RxJava Single that
 * emits one parsed response or an error. Because every path starts with "/", Retrofit resolves it
 * against the host root of the configured base URL and drops any path segment on that URL. Some
 * calls take a prebuilt okhttp RequestBody and are sent as-is, while bean or map bodies go through
 * the configured converter. On unionLogin, Retrofit omits the eventSessionId query parameter
 * entirely when it is null, its default.
 */
package com.xd.sdk.account.service

import com.xd.sdk.account.bean.BindStatusBean
import com.xd.sdk.account.bean.CodeSendResult
import com.xd.sdk.account.bean.UnbindTypeBean
import com.xd.sdk.account.entity.RefreshToken
import com.xd.sdk.account.v2.bean.AreaCodeInfo
import com.xd.sdk.account.v2.bean.WebSessionCode
import com.xd.sdk.common.bean.XDAccessToken
import com.xd.sdk.common.bean.XDGUser

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

import io.reactivex.Single

import okhttp3.RequestBody

/**
 * @Description: 管理登录相关网络请求
 */
interface AccountApi {
    /**
     * 申请 web session code
     */
    @POST("/api/account/v1/apply/code")
    fun applyCode(@Body scopeMap: Map<String, String>): Single<WebSessionCode>

    /**
     * 区号列表
     */
    @GET("/api/login/v1/sms/regions")
    fun getAreaCodeInfos(): Single<List<AreaCodeInfo>>

    /**
     * 获取用户信息
     */
    @GET("/api/account/v2/info")
    fun getUserInfo(): Single<XDGUser>

    /**
     * 刷新登录态
     */
    @POST("/api/login/v1/token/refresh")
    fun refreshToken(): Single<RefreshToken>

    /**
     * 发送验证码
     */
    @POST("/api/login/v1/verification/code/send")
    fun sendVerificationCode(
        @Body reqParamBody: RequestBody,
        @HeaderMap headers: Map<String, String>
    ): Single<CodeSendResult>

    /**
     * 发送解绑验证码
     */
    @POST("/api/account/v1/unbind/verification/code/send")
    fun sendVerificationCode4Unbind(
        @Body reqParamBody: RequestBody,
        @HeaderMap headers: Map<String, String>
    ): Single<CodeSendResult>

    /**
     * Binding posts a prebuilt RequestBody, while unbinding posts an UnbindTypeBean serialized by
     * the converter. Both return a BindStatusBean.
     */
    @POST("/api/account/v1/bind")
    fun unionBind(
        @Body unionTokenBody: RequestBody
    ): Single<BindStatusBean>
    @POST("/api/account/v1/unbind")
    fun unbind(
        @Body unbindTypeBean: UnbindTypeBean
    ): Single<BindStatusBean>
    /**
     * 联合登录，换取 access token
     */
    @POST("/api/login/v1/union")
    fun unionLogin(@Body unionTokenBody: RequestBody,
                   @Query("eventSessionId")eventSessionId:String? = null): Single<XDAccessToken>

    /**
     * Sends no body or parameters, so the server identifies the account from request state such as
     * headers. The Single emits the Boolean parsed from the response.
     */
    @POST("/api/account/v1/cancel-delete")
    fun cancelDeleteAccount():Single<Boolean>
}
