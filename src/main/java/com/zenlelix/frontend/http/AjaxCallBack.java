package com.zenlelix.frontend.http;

/**
 * What a transfer reports, on the main thread: progress (bytes of count done), then either the
 * result or the failure. Override the calls you need.
 */
public abstract class AjaxCallBack<T> {

    /**
     * @param count   the size of the whole file, when known
     * @param current the bytes the file holds now, a resumed part included
     */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    /**
     * @param errorNo the HTTP status when the server refused, else 0
     */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
