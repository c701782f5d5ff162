package com.xd.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * Stand-in routes for the web area: a test page whose script talks to the JS bridge xd_jsbridge,
 * and the target of the bridge's httpRequest function.
 *
 * GET /web/page?calls=[["NAME",{DATA}],...] — a page that, once loaded, calls each bridge function
 * with its JSON data, in order, and shows what the program answers. Its own WebViewJavascriptBridge
 * object receives the program's messages (_handleMessageFromNative).
 *
 * GET|POST /web/echo?status=N — answers with the request as it arrived: method, query, the X-
 * headers and the JSON body; status N (default 200) lets a page ask for a failure.
 */
public final class WebRoutes {

    private WebRoutes() {
    }

    public static void register(StandInServer s) {
        s.route("GET", "/web/page", WebRoutes::page);
        s.route("GET", "/web/echo", WebRoutes::echo);
        s.route("POST", "/web/echo", WebRoutes::echo);
    }

    private static StandInServer.Response page(StandInServer.Request req) {
        String calls = req.param("calls");
        // Parsed and written again, so the script gets valid JSON whatever the query held.
        String callsJson = new Gson().toJson(calls == null || calls.isEmpty() ? new JsonArray() : JsonParser.parseString(calls));
        return StandInServer.Response.html("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<title>Web bridge test</title></head><body>\n"
                + "<h1>Web bridge test</h1>\n"
                + "<button onclick=\"call('gameMessage', '{}')\">Message the game</button>\n"
                + "<button onclick=\"call('closePage', '{}')\">Close</button>\n"
                + "<pre id=\"log\"></pre>\n"
                + "<script>\n"
                + "var callbacks = {}, seq = 0;\n"
                + "function log(line) { document.getElementById('log').textContent += line + '\\n'; }\n"
                + "window.WebViewJavascriptBridge = {\n"
                + "  _handleMessageFromNative: function (base64) {\n"
                + "    var msg = JSON.parse(decodeURIComponent(escape(atob(base64))));\n"
                + "    if (msg.responseId) {\n"
                + "      var cb = callbacks[msg.responseId];\n"
                + "      delete callbacks[msg.responseId];\n"
                + "      if (cb) cb(msg.responseData);\n"
                + "    } else if (msg.handlerName) {\n"
                + "      log('native called ' + msg.handlerName);\n"
                + "      if (msg.callbackId) xd_jsbridge.response(JSON.stringify({handlerName: msg.handlerName, data: msg.data}), msg.callbackId);\n"
                + "    }\n"
                + "  }\n"
                + "};\n"
                + "function call(name, data) {\n"
                + "  var id = 'JS_CB_' + (++seq);\n"
                + "  callbacks[id] = function (response) { log(name + ': ' + JSON.stringify(response)); };\n"
                + "  xd_jsbridge.handler(name, data, id);\n"
                + "}\n"
                + "window.onload = function () {\n"
                + "  var calls = " + callsJson + ";\n"
                + "  for (var i = 0; i < calls.length; i++) call(calls[i][0], JSON.stringify(calls[i][1] || {}));\n"
                + "};\n"
                + "</script>\n</body></html>\n");
    }

    private static StandInServer.Response echo(StandInServer.Request req) {
        JsonObject answer = new JsonObject();
        answer.addProperty("method", req.method);
        JsonObject query = new JsonObject();
        for (Map.Entry<String, String> e : req.params.entrySet()) {
            if (e.getKey().equals("status")) continue;
            query.addProperty(e.getKey(), e.getValue());
        }
        answer.add("query", query);
        JsonObject headers = new JsonObject();
        for (Map.Entry<String, String> e : req.headers.entrySet()) {
            if (e.getKey().toLowerCase().startsWith("x-")) headers.addProperty(e.getKey(), e.getValue());
        }
        answer.add("headers", headers);
        if (req.body != null && !req.body.isEmpty()) answer.add("body", JsonParser.parseString(req.body));
        String status = req.param("status");
        return StandInServer.Response.json(status == null ? 200 : Integer.parseInt(status), answer);
    }
}
