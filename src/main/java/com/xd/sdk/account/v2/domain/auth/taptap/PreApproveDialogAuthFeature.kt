package com.xd.sdk.account.v2.domain.auth.taptap

import com.xd.sdk.account.ui.TapTapSignInConfirmDialogFragment
import com.xd.sdk.taptap.wrapper.LoginResult
import com.xd.sdk.taptap.wrapper.TapSDKWrapper
import com.xd.sdk.taptap.wrapper.model.LoginOptions

/**
 * 预审批对话框授权功能
 * 服务端未开启优先走预审批时，先由用户在确认框中确认授权范围，再以预审批方式登录 TapTap
 */
class PreApproveDialogAuthFeature : IAuthFeature {

    /**
     * Only when post-auth is off; otherwise the plain login that follows in the list runs.
     */
    override fun canHandle(authContext: AuthContext): Boolean {
        return !IAuthFeature.isTapTapPostAuthEnable()
    }

    /**
     * Confirming logs in, pre-approved, with the permissions left selected; cancelling ends the
     * login as cancelled.
     */
    override fun execute(authContext: AuthContext) {
        val fragment = TapTapSignInConfirmDialogFragment.newInstance(object : TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener {
            override fun onOneKeySignIn(permissionArray: Array<String>) {
                TapSDKWrapper.login(
                    activity = authContext.activity,
                    permissions = permissionArray,
                    options = LoginOptions(isPreApproved = true),
                    callbackWrapper = authContext.callback
                )
            }

            override fun onSignInCancel() {
                authContext.callback.onLoginResult(LoginResult.Cancel)
            }
        })
        if (!fragment.isAdded) {
            fragment.show(authContext.activity.fragmentManager, TapTapSignInConfirmDialogFragment.TAG)
        }
    }
}
