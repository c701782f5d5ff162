/*
 * Shadow of XDShareUE's three static natives, recorded under names with the "XDShareUE." prefix.
 * None carries a callback id, so the host learns only the outcome and, on failure, its code and
 * message.
 */
package com.xd.example;

import com.xd.XDShareUE;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records the share results XDShareUE hands the game through its natives. */
@Implements(XDShareUE.class)
public class ShadowXDShareUE {

    @Implementation
    protected static void onSuccess() {
        Host.result("XDShareUE.onSuccess");
    }

    @Implementation
    protected static void onFail(int errCode, String errMsg) {
        Host.result("XDShareUE.onFail", errCode, errMsg);
    }

    @Implementation
    protected static void onCancel() {
        Host.result("XDShareUE.onCancel");
    }
}
