package com.volcengine.zeus.download;

import android.content.Context;

import java.util.List;

/** Stand-in for Zeus's downloader interface. */
public interface IDownloader {
    void downloader(Context context, String url, String name, boolean onlyWifi, String savePath, int retryCount,
                    String mimeType, List<String> backUpUrls, IZeusDownloadListener listener,
                    IZeusDownloadInterceptor interceptor);
}
