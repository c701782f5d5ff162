/*
 * Exposes account server calls as RxJava Singles through one shared service object obtained from
 * Api. Most methods forward their arguments unchanged, while request beans are first serialized to
 * JSON bodies. Union login alone adds behaviour: it logs failures by business code and, on
 * success, stores the returned token in GlobalUserStore before emitting it.
 */
package com.xd.intl.account.utils

import com.xd.intl.account.bean.BindStatusBean
import com.xd.intl.account.bean.CodeSendResult
import com.xd.intl.account.bean.UnbindTypeBean
import com.xd.intl.account.entity.RefreshToken
import com.xd.intl.account.entity.TapSessionToken
import com.xd.intl.account.service.AccountApi
import com.xd.intl.account.v2.bean.AreaCodeInfo
import com.xd.intl.account.v2.bean.WebSessionCode
import com.xd.intl.account.v2.domain.model.OtpReqParam
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.intl.common.bean.XDAccessToken
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.net.Api
import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.net.transformer.RxNetworkErrorTransformer
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.GsonUtils

import io.reactivex.Single

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 账号相关 API 云端接口
 *
 */
object AccountApiManager {

    /**
     * The service is created on first use, and the synchronized lazy mode makes concurrent first
     * callers share one instance.
     */
    private val _accountApi: AccountApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Api.getInstance().getXDBizService(AccountApi::class.java)
    }

    /**
     * 将 [obj] 转为 Body
     */
    private fun parseObj2RequestBody(obj: Any): RequestBody {
        // Serializes any bean to JSON with GsonUtils and tags it with a JSON media type, so
        // endpoints taking a RequestBody receive the bean as raw JSON.
        return GsonUtils.obj2Json(obj).toRequestBody("application/json".toMediaTypeOrNull())
    }

    /**
     * 申请授权 Code
     */
    fun applyCode(scope: String): Single<WebSessionCode> {
        return _accountApi.applyCode(mapOf("scope" to scope))
    }

    /**
     * 取消注销账号
     */
    fun cancelDeleteAccount(): Single<Boolean> {
        return _accountApi.cancelDeleteAccount()
    }

    /**
     * 获取地区电话代码
     */
    fun getAreaCodeInfos(): Single<List<AreaCodeInfo>> {
        return _accountApi.getAreaCodeInfos()
    }

    /**
     * 获取 TapSession
     */
    fun getTapSessionToken(): Single<TapSessionToken> {
        return _accountApi.getTapSessionToken()
    }

    /**
     * 获取用户信息
     */
    fun getUserInfo(): Single<XDGUser> {
        return _accountApi.getUserInfo()
    }

    /**
     * 刷新AccessToken
     */
    fun refreshToken(): Single<RefreshToken> {
        return _accountApi.refreshToken()
    }

    /**
     * 发送验证码
     */
    fun sendVerificationCode(reqParam: OtpReqParam, locale: Map<String, String>?): Single<CodeSendResult> {
        // A null locale is replaced by an empty map, so the service always receives a non-null
        // map.
        return _accountApi.sendVerificationCode(parseObj2RequestBody(reqParam), locale ?: emptyMap())
    }

    /**
     * 发送验证码 for unbind
     */
    fun sendVerificationCode4Unbind(reqParam: OtpReqParam, locale: Map<String, String>?): Single<CodeSendResult> {
        // Applies the same serialization and null-locale handling as sendVerificationCode.
        return _accountApi.sendVerificationCode4Unbind(parseObj2RequestBody(reqParam), locale ?: emptyMap())
    }

    fun unbind(unbindTypeBean: UnbindTypeBean): Single<BindStatusBean> {
        return _accountApi.unbind(unbindTypeBean)
    }

    /**
     * 一键绑定发送 token
     */
    fun unionBind(unionToken: UnionToken): Single<BindStatusBean> {
        return _accountApi.unionBind(parseObj2RequestBody(unionToken))
    }

    /**
     * 一键登录发送 token
     */
    fun unionLogin(loginToken: UnionToken): Single<XDAccessToken> {
        // Passes LoginLogger's current event session id alongside the serialized token.
        return _accountApi.unionLogin(parseObj2RequestBody(loginToken), LoginLogger.getInstance().eventSessionId)
            .compose(object : RxNetworkErrorTransformer<XDAccessToken>() {
                override fun handleNetworkError(networkError: NetworkError) {
                    // Every failure is logged as a pre-login failure, and the listed codes first
                    // also report a risk event. For example, bizCode 42900 with an empty detailMsg
                    // reports errorMsg as the risk message and then logs the failure with
                    // detailMsg.
                    when (networkError.bizCode) {
                        // 以下错误码额外上报风控事件
                        40101, 42900, 40107, 40108, 40109 -> {
                            LoginLogger.getInstance().loginRiskSuccess(
                                networkError.detailMsg?.takeIf { it.isNotEmpty() } ?: networkError.errorMsg
                            )
                            LoginLogger.getInstance().loginPreLoginFailed(networkError.detailMsg)
                        }
                        else -> {
                            LoginLogger.getInstance().loginPreLoginFailed(networkError.detailMsg)
                        }
                    }
                }
            })
            .flatMap {
                LoginLogger.getInstance().loginPreLoginSuccess()
                GlobalUserStore.saveAccessToken(it)
                Single.just(it)
            }
    }

}
