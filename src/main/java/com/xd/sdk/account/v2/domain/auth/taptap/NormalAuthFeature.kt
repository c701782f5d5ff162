/*
 * Fallback feature that accepts every context and starts a plain TapTap login with default
 * LoginOptions, so it must stay last in the feature list.
 */
package com.xd.sdk.account.v2.domain.auth.taptap

import com.xd.sdk.taptap.wrapper.TapSDKWrapper
import com.xd.sdk.taptap.wrapper.model.LoginOptions

/**
 * 普通授权功能
 * 处理不需要特殊逻辑的授权场景
 */
class NormalAuthFeature : IAuthFeature {

    override fun canHandle(authContext: AuthContext): Boolean {
        // 默认可以处理所有场景
        return true
    }

    override fun execute(authContext: AuthContext) {
        TapSDKWrapper.login(
            activity = authContext.activity,
            permissions = authContext.permissions,
            options = LoginOptions(),
            callbackWrapper = authContext.callback
        )
    }
}
