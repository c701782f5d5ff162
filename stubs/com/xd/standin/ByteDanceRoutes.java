package com.xd.standin;

/**
 * The stand-in server's file host for the ByteDance host's downloader: GET /osdk/download/NAME
 * answers a file of "size" bytes (default 65536) whose content follows from the name, or its
 * remainder with status 206 when the request asks for a "Range: bytes=FROM-"; a size below 0 answers
 * 404.
 */
public final class ByteDanceRoutes {

    private ByteDanceRoutes() {
    }

    /** The file's content, computed from its name. */
    public static byte[] content(String name, int size) {
        byte[] data = new byte[size];
        int seed = name.hashCode();
        for (int i = 0; i < size; i++) {
            seed = seed * 1103515245 + 12345;
            data[i] = (byte) (seed >>> 16);
        }
        return data;
    }

    public static void register(StandInServer s) {
        s.route("GET", "/osdk/download/*", req -> {
            String name = req.path.substring("/osdk/download/".length());
            String sizeParam = req.param("size");
            int size = sizeParam == null ? 65536 : Integer.parseInt(sizeParam);
            if (size < 0 || name.isEmpty()) {
                return StandInServer.Response.json(404, "{\"code\":404,\"msg\":\"no such file\"}");
            }
            byte[] data = content(name, size);
            String range = req.header("Range");
            if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
                int from = Integer.parseInt(range.substring(6, range.length() - 1));
                byte[] rest = java.util.Arrays.copyOfRange(data, Math.min(from, size), size);
                return new StandInServer.Response(206, "application/octet-stream", rest);
            }
            return new StandInServer.Response(200, "application/octet-stream", data);
        });
    }
}
