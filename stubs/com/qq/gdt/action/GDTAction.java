/*
 * Stand-in for Tencent's GDT user-action SDK (Guangdiantong ad attribution), which no public
 * registry serves. init checks and keeps the action-set id, start opens the session, and every
 * action logged after that is recorded in `reported`. It sends nothing.
 */
package com.qq.gdt.action;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GDTAction {

    /** Every action the SDK was handed after start, as "name {params}", oldest first. */
    public static final List<String> reported = Collections.synchronizedList(new ArrayList<>());

    private static String userActionSetId;
    private static boolean started;
    private static String userUniqueId;

    private GDTAction() {
    }

    public static void init(Context context, String actionSetId, String secretKey) {
        if (context == null || TextUtils.isEmpty(actionSetId) || TextUtils.isEmpty(secretKey)) {
            throw new IllegalArgumentException("context, userActionSetID and appSecretKey are required");
        }
        userActionSetId = actionSetId;
    }

    public static void start() {
        if (userActionSetId == null) throw new IllegalStateException("GDTAction.init was not called");
        started = true;
    }

    /** The click id of the ad that led to this install; this stand-in attributes no install to a click. */
    public static String getClickID(Context context) {
        return null;
    }

    public static void setUserUniqueId(String id) {
        userUniqueId = id;
    }

    public static void logAction(String actionType) {
        logAction(actionType, new JSONObject());
    }

    public static void logAction(String actionType, JSONObject params) {
        if (!started) throw new IllegalStateException("GDTAction.start was not called");
        reported.add(actionType + " " + (params == null ? "{}" : params)
                + (userUniqueId == null ? "" : " user=" + userUniqueId));
    }
}
