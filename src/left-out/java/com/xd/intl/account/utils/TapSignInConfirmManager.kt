/*
 * Holds one process-wide listener for the TapTap sign-in confirm dialog: callers register it, the
 * dialog reads tapSignInConfirmListener, and remove clears it.
 */
package com.xd.intl.account.utils

import com.xd.intl.account.ui.TapTapSignInConfirmDialogFragment

class TapSignInConfirmManager {
    /**
     * Only one listener is kept, so registering again replaces the previous one; the private
     * setter forces changes through the register and remove methods.
     */
    var tapSignInConfirmListener: TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener? = null
        private set

    /**
     * Registers the listener used by the sign-in confirm dialog.
     */
    fun registerSignInConfirmListener(listener: TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener) {
        tapSignInConfirmListener = listener
    }

    fun removeSignInConfirmListener() {
        tapSignInConfirmListener = null
    }

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            TapSignInConfirmManager()
        }
    }
}
