/*
 * Forwards connect and disconnect events to an IServiceConnectionCallback that is held only
 * through a weak reference, so this connection does not keep the callback alive. Once the callback
 * has been garbage-collected, both events are dropped without notice.
 */
package com.xd.intl.common.cct;

import android.content.ComponentName;

import androidx.annotation.O_2;
import androidx.browser.customtabs.c_2;
import androidx.browser.customtabs.f_2;

import java.lang.ref.WeakReference;

/**
 * Custom tabs service connection call back listener wrapper
 *
 */

public class CCTServiceConnection extends f_2 {
    private final WeakReference<IServiceConnectionCallback> mConnectionCallback;

    public CCTServiceConnection(IServiceConnectionCallback connectionCallback) {
        mConnectionCallback = new WeakReference<>(connectionCallback);
    }

    @Override
    public void onCustomTabsServiceConnected(@O_2 ComponentName componentName, @O_2 c_2 customTabsClient) {
        IServiceConnectionCallback callback = mConnectionCallback.get();
        if (callback != null) {
            callback.onServiceConnected(customTabsClient);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // The component name is not passed on; the callback only learns that the connection was
        // lost.
        IServiceConnectionCallback callback = mConnectionCallback.get();
        if (callback != null) {
            callback.onServiceDisconnected();
        }
    }
}
