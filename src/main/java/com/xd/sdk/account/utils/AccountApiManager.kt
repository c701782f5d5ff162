/*
 * Wraps a lazily created AccountApi service so callers get RxJava Singles for account deletion
 * cancelling, area codes, user info, token refresh, verification codes, binding and login. Request
 * objects are serialized to JSON bodies with Gson before being sent. refreshToken and unionLogin
 * also store the returned access token in GlobalUserStore when they succeed, so later requests can
 * use it.
 */
package com.xd.sdk.account.utils

import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.account.bean.BindStatusBean
import com.xd.sdk.account.bean.CodeSendResult
import com.xd.sdk.account.bean.UnbindTypeBean
import com.xd.sdk.account.entity.RefreshToken
import com.xd.sdk.account.service.AccountApi
import com.xd.sdk.account.v2.bean.AreaCodeInfo
import com.xd.sdk.account.v2.bean.WebSessionCode
import com.xd.sdk.account.v2.domain.model.OtpReqParam
import com.xd.sdk.account.v2.domain.model.UnionToken
import com.xd.sdk.common.bean.XDAccessToken
import com.xd.sdk.common.bean.XDGUser
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.common.net.Api
import com.xd.sdk.core.utils.GsonUtils
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

object AccountApiManager {
    /**
     * The service is built on first use only, and the lock makes concurrent first callers share
     * one instance.
     */
    private val accountApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { Api.getInstance().getXDBizService(
        AccountApi::class.java
    )
    }


    /**
     * Any object is turned into JSON text and sent with the application/json content type.
     */
    private fun parseObj2RequestBody(obj: Any) =
        GsonUtils.obj2Json(obj).toRequestBody("application/json".toMediaTypeOrNull())

    fun cancelDeleteAccount(): Single<Boolean> {
        return accountApi.cancelDeleteAccount()
    }

    fun getAreaCodeInfos(): Single<List<AreaCodeInfo>> {
        return accountApi.getAreaCodeInfos()
    }

    fun getUserInfo(): Single<XDGUser> {
        return accountApi.getUserInfo()
    }

    fun refreshToken(): Single<RefreshToken> {
        // An updated token replaces the stored one.
        return accountApi.refreshToken()
            .doOnSuccess { if (it.isUpdated) it.token?.let(GlobalUserStore::saveAccessToken) }
    }

    fun sendVerificationCode(
        reqParam: OtpReqParam,
        headers: Map<String, String>?
    ): Single<CodeSendResult> {
        // A null headers argument becomes an empty map, so the service never receives null.
        return accountApi.sendVerificationCode(parseObj2RequestBody(reqParam), headers ?: mapOf())
    }

    fun sendVerificationCode4Unbind(
        reqParam: OtpReqParam,
        headers: Map<String, String>?
    ): Single<CodeSendResult> {
        return accountApi.sendVerificationCode4Unbind(
            parseObj2RequestBody(reqParam),
            headers ?: mapOf()
        )
    }

    fun unbind(unbindTypeBean: UnbindTypeBean): Single<BindStatusBean> {
        // The bean is passed as it is, not through parseObj2RequestBody as unionBind's token is.
        return accountApi.unbind(unbindTypeBean)
    }

    fun unionBind(unionToken: UnionToken): Single<BindStatusBean> {
        return accountApi.unionBind(parseObj2RequestBody(unionToken))
    }

    //region <<<<<<<<<<<<<<<<<<<<<<<<<<<<  Login  >>><<<<<<<<<<<<<<<<<<<<
    fun unionLogin(loginToken: UnionToken): Single<XDAccessToken> {
        // The logger's event session id goes with the request, and the transformer returns the
        // upstream unchanged.
        return accountApi.unionLogin(parseObj2RequestBody(loginToken), LoginLogger.getInstance().getEventSessionId()).compose(object : SingleTransformer<XDAccessToken, XDAccessToken> {
                override fun apply(upstream: Single<XDAccessToken>): SingleSource<XDAccessToken> = upstream
            })
            .flatMap { authToken ->
                //向log平台汇报事件
                LoginLogger.getInstance().loginPreLoginSuccess()
                // The login is logged, then the token is saved before it is emitted, so
                // subscribers see it already stored; on error neither step runs.
                GlobalUserStore.saveAccessToken(authToken)
                Single.just(authToken)
            }
    }

    fun applyCode(scope: String): Single<WebSessionCode> {
        // The scope is sent as a one-entry map under the key "scope".
        return accountApi.applyCode(mapOf(Pair("scope", scope)))
    }
    //endregion
}
