package com.xd.intl.common.callback;

import com.xd.intl.common.base.XDGError;

import l2.l_2;

/**
 * Receives either the successful data, or a failure code together with an XDGError.
 */
public interface OnNetReqResultListener<T> {

    void onSuccess(T data);

    void onFailure(int code, @l_2 XDGError error);
}
