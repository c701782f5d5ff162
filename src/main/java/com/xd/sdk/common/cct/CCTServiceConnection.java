/*
 * Forwards connect and disconnect events to an IServiceConnectionCallback that is held only
 * through a weak reference, so this connection does not keep the callback alive. Once the callback
 * has been garbage-collected, both events are dropped without notice.
 */
package com.xd.sdk.common.cct;

import android.content.ComponentName;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

/**
 * Custom tabs service connection call back listener wrapper
 *
 */

public class CCTServiceConnection extends CustomTabsServiceConnection {
    private final WeakReference<IServiceConnectionCallback> mConnectionCallback;

    public CCTServiceConnection(IServiceConnectionCallback connectionCallback) {
        mConnectionCallback = new WeakReference<>(connectionCallback);
    }

    @Override
    public void onCustomTabsServiceConnected(@NonNull ComponentName componentName, @NonNull CustomTabsClient customTabsClient) {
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
