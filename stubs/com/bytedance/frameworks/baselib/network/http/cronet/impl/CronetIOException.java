package com.bytedance.frameworks.baselib.network.http.cronet.impl;

import java.io.IOException;

/** Stand-in for TTNet's Cronet failure, with the HTTP status it carries (0 when none). */
public class CronetIOException extends IOException {

    private final int statusCode;

    public CronetIOException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
