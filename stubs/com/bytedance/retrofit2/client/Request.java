package com.bytedance.retrofit2.client;

/** Stand-in for TTNet retrofit's request: its method, URL and the URL's path. */
public final class Request {

    private final String method;
    private final String url;

    public Request(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        try {
            String path = new java.net.URI(url).getPath();
            return path == null ? "" : path;
        } catch (java.net.URISyntaxException e) {
            return "";
        }
    }
}
