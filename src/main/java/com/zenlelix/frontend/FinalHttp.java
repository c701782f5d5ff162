package com.zenlelix.frontend;

import com.zenlelix.frontend.http.AjaxCallBack;
import com.zenlelix.frontend.http.HttpHandler;

import java.io.File;

/**
 * HTTP downloads into files, each on its own thread (see HttpHandler).
 */
public class FinalHttp {

    /**
     * Starts fetching url into target. With isResume the transfer goes on from downloadedSize
     * (the size saved for the file), expecting contentLength bytes in all; a disk without room for
     * the rest fails at once with an IOException whose message is HttpHandler.STORAGE_FULL.
     */
    public HttpHandler download(String url, String target, boolean isResume, long contentLength, long downloadedSize, AjaxCallBack<File> callBack) {
        HttpHandler handler = new HttpHandler(url, target, isResume, contentLength, downloadedSize, callBack);
        new Thread(handler, "FinalHttp").start();
        return handler;
    }
}
