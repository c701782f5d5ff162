package com.volcengine.zeus.download;

/** Stand-in for Zeus's download interceptor: true stops the download. */
public interface IZeusDownloadInterceptor {
    boolean intercept();
}
