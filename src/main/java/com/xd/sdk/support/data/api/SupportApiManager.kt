/*
 * Single entry point for the support URL requests: it builds the Retrofit service once, on first
 * use, and passes each call straight to it.
 */
package com.xd.sdk.support.data.api

import com.xd.sdk.common.net.Api
import com.xd.sdk.support.bean.SupportBean
import com.xd.sdk.support.domain.model.CustomerServiceReqParams
import io.reactivex.Single

object SupportApiManager {

    /**
     * SYNCHRONIZED makes concurrent first calls share one service instance.
     */
    private val supportApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Api.getInstance().getXDBizService(SupportApi::class.java)
    }

    /**
     * The signed-in user's support page; the request carries the user's token.
     */
    fun getUserCustomerSupportUrl(params: CustomerServiceReqParams): Single<SupportBean> {
        return supportApi.getUserCustomerSupportUrl(params)
    }

    /**
     * When anonymousId is null, Retrofit leaves the query parameter out of the URL.
     */
    fun getAnonymousCustomerSupportUrl(anonymousId: String?, params: CustomerServiceReqParams): Single<SupportBean> {
        return supportApi.getAnonymousCustomerSupportUrl(anonymousId, params)
    }
}
