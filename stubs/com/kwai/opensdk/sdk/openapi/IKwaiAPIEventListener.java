package com.kwai.opensdk.sdk.openapi;

import com.kwai.opensdk.sdk.model.base.BaseResp;

/** Stand-in for the Kwai OpenSDK's listener of Kuaishou's answers (see KwaiOpenAPI). */
public interface IKwaiAPIEventListener {
    void onRespResult(BaseResp resp);
}
