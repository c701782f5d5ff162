/*
 * Retrofit endpoints that return the support page to open: one for the signed-in user, one keyed
 * by an anonymous id in the query string, both posting the request parameters as the body.
 */
package com.xd.sdk.support.data.api

import com.xd.sdk.support.bean.SupportBean
import com.xd.sdk.support.domain.model.CustomerServiceReqParams
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 客服页面地址
 */
interface SupportApi {
    @POST("/api/support/v1/url")
    fun getUserCustomerSupportUrl(@Body params: CustomerServiceReqParams): Single<SupportBean>

    @POST("/api/support/v1/anonymous/url")
    fun getAnonymousCustomerSupportUrl(
        @Query("anonymousId") anonymousId: String?,
        @Body params: CustomerServiceReqParams
    ): Single<SupportBean>
}
