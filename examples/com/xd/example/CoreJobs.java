package com.xd.example;

import android.app.Activity;

import com.xd.sdk.enginebridge.Bridge;

/**
 * The core area's jobs: the Unity path of the engine bridge.
 */
public final class CoreJobs {

    private CoreJobs() {
    }

    /**
     * Sends the command JSON in args through the bridge, as the Unity plugin does, and prints the
     * result JSON. Example:
     * {"service":"XDGBridgeCommon","method":"storeReview","args":"{}","callback":true,"callbackId":"1","onceTime":true}
     */
    public static void bridge(String args) {
        Activity activity = Host.activity(Activity.class);
        Bridge bridge = Bridge.getInstance();
        bridge.init(activity);
        bridge.registerHandler(args, result -> Host.result("bridge", result));
        Host.waitFor(() -> Host.last("bridge") != null, 5000);
    }
}
