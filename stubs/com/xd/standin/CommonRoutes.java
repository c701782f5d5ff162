package com.xd.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in routes for the common area: what SDK init asks of the gateway and of the IP lookup.
 * Gateway answers are the object itself; a refusal is the gateway's error body
 * {"code","msg","detail"} with an HTTP error status.
 *
 * GET /api/init/v2/agreement — the agreement config for the caller's region: "CN" for a request
 * with region=CN, else the countryCode parameter, else the country of the caller's address (as the
 * IP lookup gives it). KR gets the five KR options, US the age option, any other country the DF
 * config. Each config lists its documents under /agreements/REGION/TYPE on this server. A request
 * without clientId is refused (40000).
 *
 * POST /api/config/v1/device/set — takes {"type":"PUSH","config":{enabled, enabledDaytime,
 * enabledNighttime, pushType, pushId}}; a config with a pushType but no pushId, or another type,
 * is refused (40000). It answers {}.
 *
 * GET /api/v1/ip/area — the IP lookup: {countryCode, timeZone} of the caller's address. Every
 * caller here comes from 127.0.0.1, so the loopback address stands for the country in
 * loopbackCountryCode (US unless a test sets another).
 *
 * GET /agreements/* — a small HTML page for an agreement document.
 */
public final class CommonRoutes {

    /** The country that the loopback address stands for. */
    public static volatile String loopbackCountryCode = "US";

    /** The agreement version the server publishes. */
    public static volatile String agreementVersion = "1.0.0";

    private CommonRoutes() {
    }

    public static void register(StandInServer s) {
        s.route("GET", "/api/init/v2/agreement", req -> agreement(s, req));
        s.route("POST", "/api/config/v1/device/set", CommonRoutes::deviceSet);
        s.route("GET", "/api/v1/ip/area", req -> StandInServer.Response.json(200, area()));
        s.route("GET", "/agreements/*", req -> StandInServer.Response.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + req.path.substring(req.path.lastIndexOf('/') + 1) + "</title></head><body><h1>" + req.path + "</h1></body></html>"));
    }

    private static Map<String, String> area() {
        Map<String, String> area = new LinkedHashMap<>();
        area.put("countryCode", loopbackCountryCode);
        area.put("timeZone", "UTC");
        return area;
    }

    private static StandInServer.Response agreement(StandInServer s, StandInServer.Request req) {
        if (isEmpty(req.param("clientId"))) {
            return error(400, 40000, "clientId is required");
        }
        String region;
        if ("CN".equals(req.param("region"))) {
            region = "CN";
        } else {
            String country = isEmpty(req.param("countryCode")) ? loopbackCountryCode : req.param("countryCode");
            region = "KR".equals(country) || "US".equals(country) ? country : "DF";
        }
        String docs = s.baseUrl() + "/agreements/" + region + "/";
        JsonObject config = new JsonObject();
        config.addProperty("agreementVersion", agreementVersion);
        config.addProperty("agreementRegion", region);
        config.addProperty("titleFirst", "Welcome (" + region + ")");
        config.addProperty("summaryFirst", "Please read the <a href=\"" + docs + "terms-of-service\">Terms of Service</a> and the <a href=\""
                + docs + "privacy-policy\">Privacy Policy</a>.");
        config.addProperty("promptFirst", "Tap Accept to agree and start playing.");
        config.addProperty("title", "Terms updated (" + region + ")");
        config.addProperty("summary", "The <a href=\"" + docs + "terms-of-service\">Terms of Service</a> have changed.");
        config.addProperty("prompt", "Tap Accept to agree and continue.");
        config.addProperty("agree", "Accept");
        config.addProperty("disagree", "Decline");
        JsonArray options = new JsonArray();
        if ("KR".equals(region)) {
            config.addProperty("agreeAll", "Agree to all");
            options.add(option(true, "I agree to the Terms of Service", "agreement"));
            options.add(option(true, "I agree to the Privacy Policy", "privacy"));
            options.add(option(true, "I am 14 or older", "age"));
            options.add(option(false, "Daytime notifications", "dayPush"));
            options.add(option(false, "Night-time notifications", "nightPush"));
        } else if ("US".equals(region)) {
            options.add(option(true, "I am 16 or older", "age16"));
        }
        config.add("options", options);
        JsonArray agreements = new JsonArray();
        agreements.add(document("terms-of-service", docs));
        agreements.add(document("privacy-policy", docs));
        config.add("agreements", agreements);
        return StandInServer.Response.json(200, config);
    }

    private static StandInServer.Response deviceSet(StandInServer.Request req) {
        JsonObject body = req.json();
        if (!"PUSH".equals(string(body, "type"))) {
            return error(400, 40000, "unsupported preference type: " + string(body, "type"));
        }
        JsonElement config = body.get("config");
        if (config == null || !config.isJsonObject()) {
            return error(400, 40000, "config is required");
        }
        JsonObject device = config.getAsJsonObject();
        if (!isEmpty(string(device, "pushType")) && isEmpty(string(device, "pushId"))) {
            return error(400, 40000, "pushId is required with pushType");
        }
        return StandInServer.Response.json(200, new JsonObject());
    }

    private static JsonObject option(boolean required, String title, String name) {
        JsonObject option = new JsonObject();
        option.addProperty("required", required);
        option.addProperty("title", title);
        option.addProperty("name", name);
        return option;
    }

    private static JsonObject document(String type, String docs) {
        JsonObject document = new JsonObject();
        document.addProperty("type", type);
        document.addProperty("url", docs + type);
        return document;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static StandInServer.Response error(int status, int code, String msg) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("msg", msg);
        error.addProperty("detail", msg);
        return StandInServer.Response.json(status, error);
    }
}
