/*
 * Shadow of XDGCommonUE's two static natives, which hand their name and arguments unchanged to
 * Host.result: the SDK init outcome with a message, and a web page's status with its result JSON,
 * each followed by the callbackID.
 */
package com.xd.example;

import com.xd.XDGCommonUE;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records the results XDGCommonUE hands the game through its natives. */
@Implements(XDGCommonUE.class)
public class ShadowXDGCommonUE {

    @Implementation
    protected static void onInitSDKCompleted(boolean result, String msg, int callbackID) {
        Host.result("onInitSDKCompleted", result, msg, callbackID);
    }

    @Implementation
    protected static void onOpenWebPageCompleted(int status, String resultDataJson, int callbackID) {
        Host.result("onOpenWebPageCompleted", status, resultDataJson, callbackID);
    }
}
