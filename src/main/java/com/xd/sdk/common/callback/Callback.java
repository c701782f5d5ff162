package com.xd.sdk.common.callback;

import com.xd.sdk.common.base.XDGError;

/**
 * A result or an error: exactly one of the two is non-null.
 */
public interface Callback<T> {
    void onCallback(T t, XDGError error);
}
