/*
 * Shadow of XDGShareUE's three static natives, each passing its name and arguments to Host.result.
 * Every outcome ends with the callbackID of the share it answers, and only failure adds an error
 * code and message.
 */
package com.xd.example;

import com.xd.XDGShareUE;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records the share results XDGShareUE hands the game through its natives. */
@Implements(XDGShareUE.class)
public class ShadowXDGShareUE {

    @Implementation
    protected static void nativeOnSuccess(int callbackID) {
        Host.result("nativeOnSuccess", callbackID);
    }

    @Implementation
    protected static void nativeOnFailed(int errCode, String errMsg, int callbackID) {
        Host.result("nativeOnFailed", errCode, errMsg, callbackID);
    }

    @Implementation
    protected static void nativeOnCancel(int callbackID) {
        Host.result("nativeOnCancel", callbackID);
    }
}
