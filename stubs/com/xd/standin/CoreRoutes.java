package com.xd.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;

/**
 * Stand-in routes for the core area: the Aliyun log service's web-tracking path that
 * CloudLogHelper posts events to (ApiEndpoint.ALI_CLOUD, replaced through HostManager).
 *
 * POST /logstores/sdk6-prod/track — takes {"__topic__","__source__","__logs__":[{...}],"__tags__"}
 * with the x-log-apiversion and x-log-bodyrawsize headers. It answers 200 with the number of
 * events taken, or 400 with an error code when the headers or the body do not fit.
 */
public final class CoreRoutes {

    private CoreRoutes() {
    }

    public static void register(StandInServer s) {
        s.route("POST", "/logstores/sdk6-prod/track", CoreRoutes::track);
    }

    private static StandInServer.Response track(StandInServer.Request req) {
        if (req.header("x-log-apiversion") == null || req.header("x-log-bodyrawsize") == null) {
            return error("MissingHeader", "x-log-apiversion and x-log-bodyrawsize are required");
        }
        JsonObject body = req.json();
        JsonElement logs = body.get("__logs__");
        if (logs == null || !logs.isJsonArray()) {
            return error("PostBodyInvalid", "__logs__ must be an array");
        }
        return StandInServer.Response.json(200, Collections.singletonMap("accepted", logs.getAsJsonArray().size()));
    }

    private static StandInServer.Response error(String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", code);
        error.addProperty("errorMessage", message);
        return StandInServer.Response.json(400, error);
    }
}
