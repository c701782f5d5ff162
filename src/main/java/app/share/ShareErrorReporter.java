/*
 * Hands a share failure to the share SDK's error callback through one static call.
 */
package app.share;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xingin.xhssharesdk.callback.XhsShareCallback;

public final class ShareErrorReporter {

    @MainThread
    public static void reportError(XhsShareCallback callback, @NonNull String message, int source, @Deprecated int errorCode, @NonNull String errorMessage, @Nullable Throwable throwable) {
        // Passes the message, code, error text and throwable on unchanged; a null callback throws
        // NullPointerException here.
        callback.onError(message, errorCode, errorMessage, throwable);
    }
}
