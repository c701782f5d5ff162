package com.volcengine.zeus.download;

/** Stand-in for Zeus's download listener. */
public interface IZeusDownloadListener {
    void onStart();

    void onProgress(long curBytes, long totalBytes);

    void onSuccess(String savePath, String name, long downloadTime);

    void onFailed(Throwable throwable, int errorCode, String errorMessage);
}
