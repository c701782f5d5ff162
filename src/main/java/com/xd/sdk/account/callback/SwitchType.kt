package com.xd.sdk.account.callback

/**
 * The other sign-in the user picked on the one-key page; type is handed to TapTap as the
 * preferred login type.
 */
sealed class SwitchType(val type: String?) {
    class Switch2Phone : SwitchType("phone")
    class Switch2Email : SwitchType("email")
}
