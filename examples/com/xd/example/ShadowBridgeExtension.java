package com.xd.example;

import com.xd.sdk.enginebridge.BridgeExtension;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Records the calls that reach the Unreal game's registered engine function through
 * BridgeExtension's native callUEFunction; the game answers later with invokeEngineCallback.
 */
@Implements(BridgeExtension.class)
public class ShadowBridgeExtension {

    @Implementation
    protected void callUEFunction(long handlerPtr, String functionName, String data, String callbackId) {
        Host.result("callUEFunction", handlerPtr, functionName, data, callbackId);
    }
}
