package com.xd.sdk.common.callback;

/**
 * A Callback that is also told when the work starts.
 */
public abstract class CallbackStub<T> implements Callback<T> {
    public void onStart() {
    }
}
