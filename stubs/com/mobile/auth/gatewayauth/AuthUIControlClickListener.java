// Stand-in for the Aliyun number authentication SDK (com.mobile.auth.gatewayauth), the carrier
// one-key phone sign-in. No carrier gateway can be reached from this build, so every environment
// check, page prefetch and token request answers "unavailable" (600008); the page configuration is
// accepted and shows nothing.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonString);
}
