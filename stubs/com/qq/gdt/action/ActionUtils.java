/*
 * Stand-in for the GDT user-action SDK's predefined actions: each call becomes one action with its
 * arguments as JSON, logged through GDTAction.logAction (see com.qq.gdt.action.GDTAction).
 */
package com.qq.gdt.action;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActionUtils {

    private ActionUtils() {
    }

    public static void onAddPaymentChannel(String channel, boolean isSuccess) throws JSONException {
        GDTAction.logAction("ADD_PAYMENT", new JSONObject().put("channel", channel).put("succ", isSuccess));
    }

    public static void onAddToCart(String type, String name, String id, int num, boolean isSuccess) throws JSONException {
        GDTAction.logAction("ADD_TO_CART", content(type, name, id).put("num", num).put("succ", isSuccess));
    }

    public static void onCheckout(String type, String name, String id, int num, boolean isVirtualCurrency,
                                  String virtualCurrency, String currency, boolean isSuccess) throws JSONException {
        GDTAction.logAction("CHECKOUT", content(type, name, id).put("num", num)
                .put("is_virtual_currency", isVirtualCurrency).put("virtual_currency", virtualCurrency)
                .put("currency", currency).put("succ", isSuccess));
    }

    public static void onLogin(String method, boolean isSuccess) throws JSONException {
        GDTAction.logAction("LOGIN", new JSONObject().put("method", method).put("succ", isSuccess));
    }

    public static void onPurchase(String type, String name, String id, int num, String channel, String currency,
                                  int valueFen, boolean isSuccess) throws JSONException {
        GDTAction.logAction("PURCHASE", content(type, name, id).put("num", num).put("channel", channel)
                .put("currency", currency).put("value", valueFen).put("succ", isSuccess));
    }

    public static void onQuestFinish(String id, String type, String name, int number, String desc, boolean isSuccess)
            throws JSONException {
        GDTAction.logAction("QUEST", new JSONObject().put("quest_id", id).put("quest_type", type)
                .put("quest_name", name).put("number", number).put("desc", desc).put("succ", isSuccess));
    }

    public static void onRegister(String method, boolean isSuccess) throws JSONException {
        GDTAction.logAction("REGISTER", new JSONObject().put("method", method).put("succ", isSuccess));
    }

    public static void onUpdateLevel(int level) throws JSONException {
        GDTAction.logAction("UPDATE_LEVEL", new JSONObject().put("level", level));
    }

    public static void onViewContent(String type, String name, String id) throws JSONException {
        GDTAction.logAction("VIEW_CONTENT", content(type, name, id));
    }

    private static JSONObject content(String type, String name, String id) throws JSONException {
        return new JSONObject().put("content_type", type).put("content_name", name).put("content_id", id);
    }
}
