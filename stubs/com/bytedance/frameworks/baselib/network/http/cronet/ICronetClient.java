package com.bytedance.frameworks.baselib.network.http.cronet;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.Executor;

/** Stand-in for TTNet's Cronet client plug-in interface. */
public interface ICronetClient {

    int getCronetInternalErrorCode(HttpURLConnection connection);

    String getCronetVersion();

    void getRequestMetrics(HttpURLConnection connection, Map<String, Object> metricsMap);

    boolean isCronetHttpURLConnection(HttpURLConnection connection);

    HttpURLConnection openConnection(Context context, String url, boolean enableHttpDns, String userAgent,
                                     Executor requestFinishedInfoExecutor) throws java.io.IOException;

    void setCronetBootFailureChecker(ICronetBootFailureChecker checker);

    void setCronetEngine(Context context, boolean enableQuic, boolean enableHttp2, boolean enableSdch,
                         boolean enableHttpDns, String userAgent, Executor requestFinishedInfoExecutor,
                         boolean forceInit);

    /** Tells TTNet whether Cronet failed to start before. */
    interface ICronetBootFailureChecker {
        boolean isCronetBootFailureExpected();
    }
}
