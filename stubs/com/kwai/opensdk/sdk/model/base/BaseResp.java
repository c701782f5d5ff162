package com.kwai.opensdk.sdk.model.base;

/** Stand-in for the Kwai OpenSDK's answer: 1 done, -1 cancelled, -1005 app missing, else failed. */
public class BaseResp {
    public int errorCode;
    public String errorMsg;
    public String transaction;

    public BaseResp(int errorCode, String errorMsg, String transaction) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.transaction = transaction;
    }
}
