/*
 * Stand-in for ByteDance BDConvert's event reporter: each call becomes one event with its
 * arguments as JSON, handed to BDConvert.report (see com.bytedance.ads.convert.BDConvert).
 */
package com.bytedance.ads.convert.event;

import com.bytedance.ads.convert.BDConvert;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConvertReportHelper {

    private ConvertReportHelper() {
    }

    public static void onEventV3(String eventName, JSONObject params) {
        BDConvert.report(eventName, params);
    }

    public static void onLoginEvent(String method, boolean isSuccess) throws JSONException {
        BDConvert.report("login", new JSONObject().put("method", method).put("is_success", isSuccess));
    }

    public static void onEventRegister(String method, boolean isSuccess) throws JSONException {
        BDConvert.report("register", new JSONObject().put("method", method).put("is_success", isSuccess));
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNum,
                                       String paymentChannel, String currency, boolean isSuccess, int amount)
            throws JSONException {
        BDConvert.report("purchase", new JSONObject().put("content_type", contentType)
                .put("content_name", contentName).put("content_id", contentId).put("content_num", contentNum)
                .put("payment_channel", paymentChannel).put("currency", currency)
                .put("is_success", isSuccess).put("currency_amount", amount));
    }

    public static void onUpdateLevelEvent(int level) throws JSONException {
        BDConvert.report("update_level", new JSONObject().put("level", level));
    }
}
