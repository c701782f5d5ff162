/*
 * Turns a TapTap sign-in into an RxJava Single of UnionToken. authorize wraps authorizeWithEmitter
 * in Single.create. That method stores the emitter in resultEmitter, builds an AuthContext whose
 * callback is handleLoginResult, and runs the first feature in authFeatureList whose canHandle
 * returns true. The chosen feature later reports a LoginResult through that callback, and
 * handleLoginResult settles the stored emitter. Because resultEmitter is one shared field, a
 * second authorize on the same instance redirects all later results to the newer emitter.
 */
package com.xd.sdk.account.v2.domain.auth

import android.app.Fragment
import android.content.Intent
import com.xd.sdk.account.utils.TapOneKeySignInHelper
import com.xd.sdk.account.v2.base.AuthTask
import com.xd.sdk.account.v2.domain.auth.taptap.AliPhoneAuthFeature
import com.xd.sdk.account.v2.domain.auth.taptap.AuthContext
import com.xd.sdk.account.v2.domain.auth.taptap.IAuthFeature
import com.xd.sdk.account.v2.domain.auth.taptap.NormalAuthFeature
import com.xd.sdk.account.v2.domain.auth.taptap.PreApproveDialogAuthFeature
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.sdk.account.v2.domain.model.TapUnionToken
import com.xd.sdk.account.v2.domain.model.UnionToken
import com.xd.sdk.common.entities.LoginEntryType
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.common.utils.safeOnError
import com.xd.sdk.common.utils.safeOnSuccess
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.taptap.wrapper.LoginResult
import com.xd.sdk.taptap.wrapper.TapSDKWrapper
import io.reactivex.Single
import io.reactivex.SingleEmitter

/**
 * TapTap 授权实现类
 * 按顺序遍历授权功能列表，使用第一个能处理当前场景的功能执行授权：
 * 1. CN 区：阿里手机号授权 -> 预审批对话框授权 -> 普通登录
 * 2. 非 CN 区：普通登录
 */
class TapTapAuthImpl : AuthTask {

    /**
     * Null until the first authorizeWithEmitter call. A callback arriving before that is dropped
     * by the safe calls in handleLoginResult.
     */
    private var resultEmitter: SingleEmitter<UnionToken>? = null

    // 授权功能列表，支持扩展
    private val authFeatureList by lazy {
        // Built lazily, so the region check runs once per instance. Order matters because
        // firstOrNull takes the first match: in CN the list holds three features, otherwise one.
        // NormalAuthFeature is last and always accepts, so there is always a match.
        mutableListOf<IAuthFeature>().apply {
            // CN 区支持阿里认证
            if (XDConfigManager.getInstance().isRegionTypeCN()) {
                add(AliPhoneAuthFeature()) // 阿里手机号授权
                add(PreApproveDialogAuthFeature()) // 预审批对话框授权
            }
            // 其他情况使用普通登录
            add(NormalAuthFeature())
        }
    }

    /**
     * Single.create defers the work until subscription, and each new subscription runs a fresh
     * authorization.
     */
    override fun authorize(fragment: Fragment): Single<UnionToken> {
        return Single.create { emitter ->
            authorizeWithEmitter(fragment, emitter)
        }
    }

    private fun authorizeWithEmitter(
        fragment: Fragment,
        emitter: SingleEmitter<UnionToken>
    ) {
        // Stored before the activity check, but the detached case below reports its error on the
        // local emitter directly.
        this.resultEmitter = emitter

        // A fragment that is not attached has no activity. The Single then fails with
        // ThirdPartyAuthException and no feature runs.
        val activity = fragment.activity ?: run {
            emitter.safeOnError(LoginException.ThirdPartyAuthException("fragment is not attached to an activity"))
            return
        }
        
        // 构建授权上下文
        val authContext = AuthContext(
            activity = activity,
            permissions = TapOneKeySignInHelper.getXDConfigTapPermissionList(),
            callback = ::handleLoginResult
        )

        // Runs before any canHandle check, including AliPhoneAuthFeature's isWebLogin test.
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            // CN 区预先清理 Web 授权 Cookie
            TapSDKWrapper.clearWebAuthCookie(activity)
        }

        // 遍历授权功能列表，找到第一个能处理的并执行
        authFeatureList.firstOrNull { it.canHandle(authContext) }
            ?.execute(authContext)
    }

    /**
     * Cancel becomes CancelException. Error becomes ThirdPartyAuthException carrying the
     * throwable's message, or "unknown error" when the throwable or its message is null. Success
     * maps the JSON keys kid, macKey and scope to token, secret and scope; for example
     * {"kid":"a","macKey":"b","scope":"c"} gives token a, secret b, scope c.
     */
    private fun handleLoginResult(loginResult: LoginResult) {
        when (loginResult) {
            is LoginResult.Cancel -> {
                resultEmitter?.safeOnError(LoginException.CancelException())
            }
            is LoginResult.Error -> {
                resultEmitter?.safeOnError(
                    LoginException.ThirdPartyAuthException(
                        loginResult.throwable?.message ?: "unknown error"
                    )
                )
            }
            is LoginResult.Success -> {
                // If building the token throws, only a warning is logged, and the emitter gets
                // neither success nor error.
                runCatching {
                    val tokenJson = loginResult.tokenJson
                    resultEmitter?.safeOnSuccess(
                        TapUnionToken(
                            type = LoginEntryType.TAP_TAP.type,
                            token = tokenJson.optString("kid"),
                            secret = tokenJson.optString("macKey"),
                            scope = tokenJson.optString("scope")
                        )
                    )
                }.onFailure {
                    XDLogger.w("Failed to convert TapTap access token: ${it.message}")
                }
            }
        }
    }

    /**
     * Every outcome arrives through the AuthContext callback, so there is nothing to route here.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // TapTap 登录通过回调处理，不需要处理 ActivityResult
    }

}
