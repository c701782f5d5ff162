package com.xd.standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in routes for the announcement host (ApiEndpoint.ANNOUNCEMENT). It holds two posted
 * announcements: "Maintenance" for the server codes s1 and s2, and "Gift codes" for s2 on the
 * channel taptap; other server codes have none. What a device (the common parameter did) has seen
 * on the page is read.
 *
 * GET / — the page for ?serverCode&channel&extra: the announcements posted there, which it marks
 * read for the device.
 *
 * POST /api/announcement/v1/unread — body {serverCode, channel, extra}: {"hasUnread": bool}, true
 * while one of those announcements is unread for the device; no serverCode gets 400 (code 40000).
 */
public final class AnnouncementRoutes {

    private static final class Announcement {
        final int id;
        final String title;
        final String text;
        final List<String> serverCodes;
        final String channel;

        Announcement(int id, String title, String text, String channel, String... serverCodes) {
            this.id = id;
            this.title = title;
            this.text = text;
            this.channel = channel;
            this.serverCodes = Arrays.asList(serverCodes);
        }
    }

    private static final List<Announcement> POSTED = Arrays.asList(
            new Announcement(1, "Maintenance", "The servers stop at 02:00 for one hour.", null, "s1", "s2"),
            new Announcement(2, "Gift codes", "Redeem TAPGIFT for 100 gems.", "taptap", "s2"));

    /** did -> ids of the announcements shown on its page. */
    private static final Map<String, Set<Integer>> READ = new HashMap<>();

    private AnnouncementRoutes() {
    }

    public static void register(StandInServer s) {
        s.route("GET", "/", AnnouncementRoutes::page);
        s.route("POST", "/api/announcement/v1/unread", AnnouncementRoutes::unread);
    }

    private static List<Announcement> posted(String serverCode, String channel) {
        List<Announcement> found = new ArrayList<>();
        for (Announcement a : POSTED) {
            if (a.serverCodes.contains(serverCode) && (a.channel == null || a.channel.equals(channel))) found.add(a);
        }
        return found;
    }

    private static synchronized Set<Integer> read(String did) {
        return READ.computeIfAbsent(did == null ? "" : did, k -> new HashSet<>());
    }

    private static StandInServer.Response page(StandInServer.Request req) {
        List<Announcement> shown = posted(req.param("serverCode"), req.param("channel"));
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<title>Announcements</title></head><body>\n<h1>Announcements</h1>\n");
        html.append("<p>Server ").append(esc(req.param("serverCode"))).append(", channel ")
                .append(esc(req.param("channel"))).append(", extra ").append(esc(req.param("extra"))).append("</p>\n");
        if (shown.isEmpty()) html.append("<p>No announcements.</p>\n");
        for (Announcement a : shown) {
            html.append("<h2>").append(a.title).append("</h2><p>").append(a.text).append("</p>\n");
            read(req.param("did")).add(a.id);
        }
        html.append("<button onclick=\"xd_jsbridge.handler('closePage', '{}', 'close')\">Close</button>\n</body></html>\n");
        return StandInServer.Response.html(html.toString());
    }

    private static StandInServer.Response unread(StandInServer.Request req) {
        JsonObject body = req.json();
        String serverCode = text(body, "serverCode");
        if (serverCode == null || serverCode.isEmpty()) {
            JsonObject error = new JsonObject();
            error.addProperty("code", 40000);
            error.addProperty("msg", "serverCode is required");
            return StandInServer.Response.json(400, error);
        }
        String channel = text(body, "channel");
        Set<Integer> read = read(req.param("did"));
        boolean hasUnread = false;
        for (Announcement a : posted(serverCode, channel)) hasUnread |= !read.contains(a.id);
        JsonObject answer = new JsonObject();
        answer.addProperty("hasUnread", hasUnread);
        return StandInServer.Response.json(200, answer);
    }

    private static String text(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
    }

    private static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;");
    }
}
