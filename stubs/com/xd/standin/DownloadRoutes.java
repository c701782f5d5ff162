package com.xd.standin;

import java.util.Arrays;

/**
 * Stand-in for the game's patch host (the download_url entries that the game hands to
 * com.zenlelix's DownloadService): GET /patch/SIZE/NAME answers SIZE bytes computed from NAME.
 * "Range: bytes=N-" answers the rest from N (206, Content-Range). "?cut=N" plays a connection
 * that breaks after N bytes: a request without a Range gets only the first N bytes.
 */
public final class DownloadRoutes {

    private DownloadRoutes() {
    }

    public static void register(StandInServer s) {
        s.route("GET", "/patch/*", DownloadRoutes::patch);
    }

    /** The URL of a patch file of this server. */
    public static String url(StandInServer s, String name, int size) {
        return s.baseUrl() + "/patch/" + size + "/" + name;
    }

    /** The bytes of the patch file NAME of SIZE bytes. */
    public static byte[] bytes(String name, int size) {
        byte[] b = new byte[size];
        int seed = name.hashCode();
        for (int i = 0; i < size; i++) b[i] = (byte) (seed + i * 31 + (i >> 8));
        return b;
    }

    private static StandInServer.Response patch(StandInServer.Request req) {
        String[] parts = req.path.split("/");
        if (parts.length != 4) return StandInServer.Response.json(404, "{\"msg\":\"use /patch/SIZE/NAME\"}");
        int size = Integer.parseInt(parts[2]);
        byte[] all = bytes(parts[3], size);
        String range = req.header("Range");
        if (range == null) {
            String cut = req.param("cut");
            byte[] body = cut == null ? all : Arrays.copyOf(all, Math.min(size, Integer.parseInt(cut)));
            return file(200, body);
        }
        int from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        if (from >= size) {
            StandInServer.Response r = file(416, new byte[0]);
            r.headers.put("Content-Range", "bytes */" + size);
            return r;
        }
        StandInServer.Response r = file(206, Arrays.copyOfRange(all, from, size));
        r.headers.put("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
        return r;
    }

    private static StandInServer.Response file(int code, byte[] body) {
        StandInServer.Response r = new StandInServer.Response(code, "application/octet-stream", body);
        r.headers.put("Accept-Ranges", "bytes");
        return r;
    }
}
