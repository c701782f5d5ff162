package com.xd;

/**
 * The Unreal Engine side of XDGTapSDKWrapperUE_CN's results: the game's plugin registers these
 * natives, and each result carries the callbackId the game passed in.
 */
public class XDGTapSDKWrapperUE {
    /** {"code":n,"msg":s} from the moment callback. */
    public static native void onMomentCallback(String json, int callbackId);

    /** The query code and a JSON object of skuId to status (1 bought, 0 not). */
    public static native void onDLCQueryResult(int code, String json, int callbackId);

    /** The SKU and its purchase status (1 bought, 0 not, -1 failed). */
    public static native void onDLCPurchaseResult(String skuId, int code, int callbackId);

    public static native void onLicenseSuccess(int callbackId);

    /** {"cancel":true} when the player cancels the update. */
    public static native void onUpdateGameCallback(String json, int callbackId);
}
