package com.xd.share.cn.callback;

/**
 * The result of one XDShare share: success, failure with a code (XDShare.ERROR_CODE_*) and a
 * message, or a cancel.
 */
public interface XDShareCallback {

    void onSuccess();

    void onFail(int code, String msg);

    void onCancel();
}
