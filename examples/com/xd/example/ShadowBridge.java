package com.xd.example;

import com.xd.sdk.enginebridge.Bridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records the bridge results that reach the Unreal game through Bridge's native nativeOnResult. */
@Implements(Bridge.class)
public class ShadowBridge {

    @Implementation
    protected void nativeOnResult(String json) {
        Host.result("nativeOnResult", json);
    }
}
