package com.xd.standin;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in routes for the TapTap moment host (MomentHostUtils; the TapTap HTTP stand-in's
 * TapNetApi.addReplacedHostPair points it here). It holds the reminders (replies, likes) that
 * players left on a game's moments, by the game's TapTap client id; they stay unread.
 *
 * GET /feed/v1/reminder-with-user?client_id=ID — the SDK carries "&X-UA=..." inside the value:
 * {"success":true,"data":{"unread_count":n}}, n the reminders held for ID.
 */
public final class MomentRoutes {

    /** client id -> reminders left for it. */
    private static final Map<String, Integer> REMINDERS = new ConcurrentHashMap<>();

    private MomentRoutes() {
    }

    public static void register(StandInServer s) {
        s.route("GET", "/feed/v1/reminder-with-user", MomentRoutes::reminders);
    }

    /** Players leave count reminders for the game with the TapTap client id. */
    public static void remind(String clientId, int count) {
        REMINDERS.merge(clientId, count, Integer::sum);
    }

    private static StandInServer.Response reminders(StandInServer.Request req) {
        String value = req.param("client_id");
        String clientId = value == null ? "" : value.split("&X-UA=", 2)[0];
        JsonObject answer = new JsonObject();
        JsonObject data = new JsonObject();
        answer.add("data", data);
        answer.addProperty("success", true);
        data.addProperty("unread_count", REMINDERS.getOrDefault(clientId, 0));
        return StandInServer.Response.json(200, answer);
    }
}
