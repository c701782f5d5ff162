/*
 * Adapts an RxJava DisposableObserver to the SDK's Callback. Each emitted value reaches the
 * callback as (value, null) and each failure as (null, XDGError). A failure that is not already an
 * XDGError is wrapped with code COMMON_ERROR.
 */
package com.xd.sdk.common.base;

import androidx.annotation.NonNull;

import com.xd.sdk.common.callback.Callback;
import com.xd.sdk.common.callback.CallbackStub;
import com.xd.sdk.common.utils.Res;
import com.xd.sdk.common.utils.XDConfigManager;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.LifeUtil;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;

/**
 * 通用化订阅者。
 *
 * @param <T> 类型
 */
public class AbstractSubscriber<T> extends DisposableObserver<T> {
    /**
     * 通用错误码。
     */
    public static final int COMMON_ERROR = 1028;

    private final Callback<T> mCallback;

    public AbstractSubscriber(Callback<T> callback) {
        mCallback = callback;
    }

    @Override
    public void onComplete() {
        // do nothing
    }

    @Override
    public void onError(@NonNull Throwable t) {
        XDLogger.e(t.getMessage());
        if (t instanceof XDGError) {
            XDGError error = ((XDGError) t);
            if (mCallback != null) {
                mCallback.onCallback(null, error);
            }
        } else {
            //判断是不是网络错误
            String msg;
            // An IOException counts as a network failure and uses a string resource, replaced by a
            // fixed Chinese message when the region type is CN; any other exception keeps its own
            // message.
            if (t instanceof IOException) {
                msg = Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry");
                if (XDConfigManager.getInstance().isRegionTypeCN()) {
                    msg = "网络错误，请稍后重试";
                }
            } else {
                msg = t.getMessage();
            }
            if (mCallback != null) {
                mCallback.onCallback(null, new XDGError(COMMON_ERROR, msg));
            }
        }
    }

    @Override
    public void onNext(@NonNull T t) {
        if (mCallback != null) {
            mCallback.onCallback(t, null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only CallbackStub callbacks are told about the start; RxJava calls onStart once when the
        // subscription begins, before any onNext.
        if (mCallback instanceof CallbackStub) {
            ((CallbackStub) mCallback).onStart();
        }
    }
}
