/*
 * Holds one process-wide sign-in confirm listener in a lazily created, synchronized singleton.
 * Registering replaces any earlier listener and removing sets it to null. The private setter
 * leaves these two methods as the only way to change it.
 */
package com.xd.sdk.account.utils

import com.xd.sdk.account.ui.TapTapSignInConfirmDialogFragment

/**
 * 管理 Tap 登录确认弹窗回调
 */
class TapSignInConfirmManager {
    companion object {
        val instance: TapSignInConfirmManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            TapSignInConfirmManager()
        }
    }

    var tapSignInConfirmListener: TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener? = null
        private set

    fun registerSignInConfirmListener(listener: TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener) {
        tapSignInConfirmListener = listener
    }

    fun removeSignInConfirmListener() {
        tapSignInConfirmListener = null
    }
}
