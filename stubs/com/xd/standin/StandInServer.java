package com.xd.standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's own servers (the gateway, login, pay and announcement hosts of
 * ApiEndpoint): one small HTTP server on 127.0.0.1. Each area registers the paths that its code
 * calls in a routes class of this package; answers are computed from the request. The program's
 * own setting HostManager.addReplacedHostPair(original, baseUrl()) points a host at it.
 */
public final class StandInServer {

    /** The routes classes, each with a static register(StandInServer). */
    private static final String[] ROUTES = {
            "com.xd.standin.WebRoutes",
            "com.xd.standin.ByteDanceRoutes",
            "com.xd.standin.CoreRoutes",
            "com.xd.standin.AccountRoutes",
            "com.xd.standin.CommonRoutes",
            "com.xd.standin.DownloadRoutes",
            "com.xd.standin.PaymentRoutes",
            "com.xd.standin.AnnouncementRoutes",
            "com.xd.standin.MomentRoutes",
    };

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> params;
        public final Map<String, String> headers;
        public final String body;

        Request(String method, String path, String query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query == null ? "" : query;
            this.params = parseQuery(query);
            this.headers = headers;
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
            }
            return null;
        }

        /** The body as a JSON object, or an empty one. */
        public com.google.gson.JsonObject json() {
            com.google.gson.JsonElement e = body == null || body.isEmpty() ? null : com.google.gson.JsonParser.parseString(body);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new com.google.gson.JsonObject();
        }

        @Override
        public String toString() {
            return method + " " + path + (query.isEmpty() ? "" : "?" + query);
        }
    }

    public static final class Response {
        public final int code;
        public final String contentType;
        public final byte[] body;
        /** Extra response headers (e.g. Content-Range). */
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        /** The gateway's envelope is the object itself: Gson writes it as it stands. */
        public static Response json(int code, Object value) {
            String text = value instanceof String ? (String) value : new Gson().toJson(value);
            return new Response(code, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Response html(String page) {
            return new Response(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static StandInServer instance;

    private final HttpServer server;
    private final Map<String, Handler> routes = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts the server once, with every area's routes, and returns it. */
    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                instance = new StandInServer();
                for (String name : ROUTES) {
                    Class.forName(name).getMethod("register", StandInServer.class).invoke(null, instance);
                }
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        return instance;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A path that ends with "*" matches every path that starts with the part before it. */
    public void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    /** Every request that reached the server, oldest first. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public Request lastRequest(String path) {
        List<Request> all = requests();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).path.equals(path)) return all.get(i);
        }
        return null;
    }

    private Handler find(String method, String path) {
        Handler exact = routes.get(method + " " + path);
        if (exact != null) return exact;
        synchronized (routes) {
            for (Map.Entry<String, Handler> e : routes.entrySet()) {
                String key = e.getKey();
                if (key.endsWith("*") && (method + " " + path).startsWith(key.substring(0, key.length() - 1))) {
                    return e.getValue();
                }
            }
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k, String.join(",", v)));
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(),
                exchange.getRequestURI().getRawQuery(), headers, read(exchange.getRequestBody()));
        requests.add(request);
        Response response;
        try {
            Handler handler = find(request.method, request.path);
            response = handler == null
                    ? Response.json(404, "{\"code\":404,\"msg\":\"no route " + request.method + " " + request.path + "\"}")
                    : handler.handle(request);
        } catch (Exception e) {
            response = Response.json(500, "{\"code\":500,\"msg\":\"" + e + "\"}");
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        response.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
        exchange.sendResponseHeaders(response.code, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
