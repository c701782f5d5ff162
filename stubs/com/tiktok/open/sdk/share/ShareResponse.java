/*
 * Holds TikTok's answer to a share, which ShareApi reads from the result intent; error code 0
 * counts as success.
 */
package com.tiktok.open.sdk.share;

import android.os.Bundle;

/** Stand-in for the TikTok OpenSDK's answer to a share (see ShareApi). */
public class ShareResponse {
    private final int errorCode;
    private final int subErrorCode;
    private final String errorMsg;
    private final Bundle extras;

    public ShareResponse(int errorCode, int subErrorCode, String errorMsg, Bundle extras) {
        this.errorCode = errorCode;
        this.subErrorCode = subErrorCode;
        this.errorMsg = errorMsg;
        this.extras = extras;
    }

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getSubErrorCode() {
        return subErrorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public Bundle getExtras() {
        return extras;
    }

    @Override
    public String toString() {
        return "ShareResponse(errorCode=" + errorCode + ", subErrorCode=" + subErrorCode + ", errorMsg=" + errorMsg + ")";
    }
}
