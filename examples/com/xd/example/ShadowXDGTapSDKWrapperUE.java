/*
 * Shadow of XDGTapSDKWrapperUE's five static natives, each forwarding its name and arguments
 * unchanged to Host.result. Moment and game-update answers are a JSON string, and the DLC query
 * adds a code to its JSON. The DLC purchase reports a SKU id with a code, and license success
 * carries nothing but its id; every call ends with the callbackId as given.
 */
package com.xd.example;

import com.xd.XDGTapSDKWrapperUE;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records the results XDGTapSDKWrapperUE_CN hands the game through XDGTapSDKWrapperUE's natives. */
@Implements(XDGTapSDKWrapperUE.class)
public class ShadowXDGTapSDKWrapperUE {

    @Implementation
    protected static void onMomentCallback(String json, int callbackId) {
        Host.result("onMomentCallback", json, callbackId);
    }

    @Implementation
    protected static void onDLCQueryResult(int code, String json, int callbackId) {
        Host.result("onDLCQueryResult", code, json, callbackId);
    }

    @Implementation
    protected static void onDLCPurchaseResult(String skuId, int code, int callbackId) {
        Host.result("onDLCPurchaseResult", skuId, code, callbackId);
    }

    @Implementation
    protected static void onLicenseSuccess(int callbackId) {
        Host.result("onLicenseSuccess", callbackId);
    }

    @Implementation
    protected static void onUpdateGameCallback(String json, int callbackId) {
        Host.result("onUpdateGameCallback", json, callbackId);
    }
}
