/* Stand-in for ByteDance BDConvert's init and event listener (see com.bytedance.ads.convert.BDConvert). */
package com.bytedance.ads.convert.callback;

public interface BDConvertLifecycleCallback {
    void onInitSuccess();

    void onInitFailure(int reason, Throwable throwable);

    void onEventSendSuccess(String eventName, String requestId);

    void onEventSendFailure(String eventName, int reason, String requestId, Throwable throwable);

    void onOtherError(int message, Throwable throwable);
}
