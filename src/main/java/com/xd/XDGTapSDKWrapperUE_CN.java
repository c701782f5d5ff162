/*
 * Exposes static entry points that forward to the XDTap moment, license, DLC, review and update
 * wrappers. Every public method logs its arguments through print, then posts the real SDK call to
 * a Handler on the main looper. Each method therefore returns before that call runs, and the SDK
 * is always invoked on the main thread. Callback registrations wrap SDK listeners that turn
 * results into JSON strings or plain values. They pass these, with the caller's callbackId, to the
 * static receivers of XDGTapSDKWrapperUE. No state is kept here; each callbackId lives only inside
 * the listener that captured it.
 */
package com.xd;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taptap.sdk.license.TapTapDLCCallback;
import com.taptap.sdk.license.TapTapLicenseCallback;
import com.taptap.sdk.moment.TapTapMoment;
import com.taptap.sdk.moment.model.PublishMetaData;
import com.xd.sdk.taptap.XDTapLicense;
import com.xd.sdk.taptap.XDTapMoment;
import com.xd.sdk.taptap.XDTapReview;
import com.xd.sdk.taptap.XDTapUpdate;

import org.json.JSONObject;

public class XDGTapSDKWrapperUE_CN {
    private static final String TAG = "XDGTapSDKWrapperUE_CN";

    // ---------- Moment ----------
    public static void momentOpen() {
        print("momentOpen");
        // A fresh Handler per call is enough, since each one only posts a single task; the open
        // runs later on the main thread, not inside this call.
        new Handler(Looper.getMainLooper()).post(XDTapMoment::open);
    }

    public static void momentOpenScene(final String scene) {
        print("momentOpenScene: " + scene);
        // The scene string is captured and passed through unchanged when the posted task runs.
        new Handler(Looper.getMainLooper()).post(() -> XDTapMoment.openScene(scene));
    }

    public static void momentPublish(final String metadataJson) {
        print("momentPublish: " + metadataJson);
        // Parsing happens inside the posted task, so a malformed payload is only reported in the
        // log after this method has already returned.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                // Expected shape, e.g. {"content":"hi","imagePaths":["a.png"]}: content falls back
                // to an empty string when absent, and each path array is optional and yields an
                // empty list when missing.
                JSONObject obj = new JSONObject(metadataJson);
                String content = obj.optString("content", "");
                java.util.List<String> images = new java.util.ArrayList<>();
                if (obj.has("imagePaths")) {
                    org.json.JSONArray jArr = obj.getJSONArray("imagePaths");
                    // Each entry is read as a string; a key that exists but is not an array throws
                    // and lands in the catch below, so nothing is published.
                    for (int i = 0; i < jArr.length(); i++) images.add(jArr.getString(i));
                }
                java.util.List<String> videos = new java.util.ArrayList<>();
                if (obj.has("videoPaths")) {
                    org.json.JSONArray jArr = obj.getJSONArray("videoPaths");
                    for (int i = 0; i < jArr.length(); i++) videos.add(jArr.getString(i));
                }
                // PublishMetaData takes videos before images; with the example above this builds
                // ("hi", [], ["a.png"]).
                XDTapMoment.publish(new PublishMetaData(content, videos, images));
            } catch (org.json.JSONException e) {
                // A parse failure is only logged, and no publish call is made.
                print("momentPublish JSON parse error: " + e.getMessage());
            }
        });
    }

    public static void momentFetchNotification() {
        print("momentFetchNotification");
        new Handler(Looper.getMainLooper()).post(XDTapMoment::fetchNotification);
    }

    public static void momentCloseWithTitle(final String title, final String content) {
        print("momentCloseWithTitle: " + title + ", " + content);
        new Handler(Looper.getMainLooper()).post(() -> XDTapMoment.closeWithTitle(title, content));
    }

    public static void momentClose() {
        print("momentClose");
        new Handler(Looper.getMainLooper()).post(XDTapMoment::close);
    }

    // ---------- Moment Callback ----------
    public static void setMomentCallback(final int callbackId) {
        print("setMomentCallback: " + callbackId);
        new Handler(Looper.getMainLooper()).post(() -> {
            // The listener captures callbackId, so every later moment event is routed to
            // XDGTapSDKWrapperUE tagged with the id given here.
            XDTapMoment.setCallback(new TapTapMoment.TapTapMomentCallback() {
                @Override
                public void onCallback(int code, String msg) {
                    print("Moment callback received: code=" + code + ", msg=" + msg);
                    try {
                        // Results are serialized as one object, e.g. code 1 with msg "ok" becomes
                        // {"code":1,"msg":"ok"}.
                        org.json.JSONObject json = new org.json.JSONObject();
                        json.put("code", code);
                        json.put("msg", msg);
                        XDGTapSDKWrapperUE.onMomentCallback(json.toString(), callbackId);
                    } catch (org.json.JSONException e) {
                        print("JSON error: " + e.getMessage());
                    }
                }
            });
        });
    }

    // ---------- License ----------
    public static void checkLicense(final Activity activity, final boolean forceCheck) {
        print("checkLicense: forceCheck=" + forceCheck);
        // activity is held by the posted task until it runs; forceCheck is forwarded unchanged.
        new Handler(Looper.getMainLooper()).post(() -> XDTapLicense.checkLicense(activity, forceCheck));
    }

    // ---------- DLC ----------
    public static void queryDLC(final Activity activity, final String skuIdsJson) {
        print("queryDLC: " + skuIdsJson);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                // skuIdsJson must be a JSON array of strings such as ["sku_a","sku_b"]; anything
                // else throws, and the query is skipped with only a log line.
                org.json.JSONArray jArr = new org.json.JSONArray(skuIdsJson);
                java.util.List<String> skuIds = new java.util.ArrayList<>();
                for (int i = 0; i < jArr.length(); i++) skuIds.add(jArr.getString(i));
                XDTapLicense.queryDLC(activity, skuIds);
            } catch (org.json.JSONException e) {
                print("queryDLC JSON parse error: " + e.getMessage());
            }
        });
    }

    public static void purchaseDLC(final Activity activity, final String skuId) {
        print("purchaseDLC: " + skuId);
        new Handler(Looper.getMainLooper()).post(() -> XDTapLicense.purchaseDLC(activity, skuId));
    }

    // ---------- DLC Callback ----------
    public static void registerDLCCallback(final int callbackId) {
        print("registerDLCCallback: " + callbackId);
        new Handler(Looper.getMainLooper()).post(() -> {
            XDTapLicense.registerDLCCallback(new TapTapDLCCallback() {
                @Override
                public void onQueryResult(int code, java.util.HashMap<String, Integer> items) {
                    print("DLC query callback: code=" + code);
                    try {
                        // Items are flattened into one JSON object of sku to value, e.g. {sku_a=1}
                        // becomes {"sku_a":1}; a null map yields "{}", so the receiver always gets
                        // a valid object string.
                        org.json.JSONObject result = new org.json.JSONObject();
                        if (items != null) {
                            for (java.util.Map.Entry<String, Integer> entry : items.entrySet()) {
                                result.put(entry.getKey(), entry.getValue());
                            }
                        }
                        XDGTapSDKWrapperUE.onDLCQueryResult(code, result.toString(), callbackId);
                    } catch (org.json.JSONException e) {
                        print("JSON error: " + e.getMessage());
                    }
                }

                @Override
                public void onPurchaseResult(String skuId, int code) {
                    print("DLC purchase callback: sku=" + skuId + ", status=" + code);
                    // Purchase results are forwarded as raw values without JSON wrapping, unlike
                    // the query result.
                    XDGTapSDKWrapperUE.onDLCPurchaseResult(skuId, code, callbackId);
                }
            });
        });
    }

    // ---------- License Callback ----------
    public static void registerLicenseCallback(final int callbackId) {
        print("registerLicenseCallback: " + callbackId);
        new Handler(Looper.getMainLooper()).post(() -> {
            XDTapLicense.registerLicenseCallback(new TapTapLicenseCallback() {
                @Override
                public void onLicenseSuccess() {
                    print("License callback: onLicenseSuccess");
                    // Only success is reported, and it carries nothing but callbackId.
                    XDGTapSDKWrapperUE.onLicenseSuccess(callbackId);
                }
            });
        });
    }

    // ---------- Review / Update ----------
    public static void openReview(final Activity activity, final String appId) {
        print("openReview: " + appId);
        new Handler(Looper.getMainLooper()).post(() -> XDTapReview.openReview(activity, appId));
    }

    public static void checkForceUpdate() {
        print("checkForceUpdate");
        new Handler(Looper.getMainLooper()).post(XDTapUpdate::checkForceUpdate);
    }

    public static void updateGame(final Activity activity, final String appId, final int callbackId) {
        print("updateGame: appId=" + appId + ", callbackId=" + callbackId);
        new Handler(Looper.getMainLooper()).post(() -> {
            // Only onCancel is implemented here; it reports {"cancel":true} with the callbackId
            // passed to updateGame.
            XDTapUpdate.updateGame(activity, appId, new com.xd.sdk.taptap.XDUpdateCallback() {
                @Override
                public void onCancel() {
                    print("UpdateGame callback: onCancel");
                    try {
                        org.json.JSONObject result = new org.json.JSONObject();
                        result.put("cancel", true);
                        XDGTapSDKWrapperUE.onUpdateGameCallback(result.toString(), callbackId);
                    } catch (org.json.JSONException e) {
                        print("JSON error: " + e.getMessage());
                    }
                }
            });
        });
    }

    /**
     * Every entry point and callback logs through here at info level under TAG.
     */
    private static void print(String s) {
        Log.i(TAG, s);
    }
}
