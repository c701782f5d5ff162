// Stand-in for the Aliyun number authentication SDK (com.mobile.auth.gatewayauth), the carrier
// one-key phone sign-in. No carrier gateway can be reached from this build, so every environment
// check, page prefetch and token request answers "unavailable" (600008); the page configuration is
// accepted and shows nothing.
package com.mobile.auth.gatewayauth;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PhoneNumberAuthHelper {
    /** The carrier gateway cannot be reached: no cellular network in this build. */
    static final String UNAVAILABLE = "{\"code\":\"600008\",\"msg\":\"carrier gateway unavailable\",\"vendorName\":\"\"}";

    private static PhoneNumberAuthHelper sInstance;

    private final TokenResultListener checkListener;
    private TokenResultListener authListener;
    private AuthUIControlClickListener uiClickListener;
    private AuthUIConfig authUIConfig;
    private String sdkInfo;
    private final Map<String, AuthRegisterViewConfig> viewConfigs = new LinkedHashMap<>();
    private AuthRegisterXmlConfig xmlConfig;

    private PhoneNumberAuthHelper(TokenResultListener checkListener) {
        this.checkListener = checkListener;
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        sInstance = new PhoneNumberAuthHelper(listener);
        return sInstance;
    }

    public void setAuthSDKInfo(String info) {
        sdkInfo = info;
    }

    public void keepAuthPageLandscapeFullSreen(boolean fullScreen) {
    }

    public void checkEnvAvailable(int type) {
        if (checkListener != null) checkListener.onTokenFailed(UNAVAILABLE);
    }

    public void accelerateLoginPage(int timeout, PreLoginResultListener listener) {
        if (listener != null) listener.onTokenFailed("", UNAVAILABLE);
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        uiClickListener = listener;
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfig = null;
    }

    public void removeAuthRegisterViewConfig() {
        viewConfigs.clear();
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfig = config;
    }

    public void addAuthRegistViewConfig(String name, AuthRegisterViewConfig config) {
        viewConfigs.put(name, config);
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        authUIConfig = config;
    }

    public void setAuthListener(TokenResultListener listener) {
        authListener = listener;
    }

    /** No auth page can be shown without the gateway: the auth listener gets "unavailable". */
    public void getLoginToken(Context context, int timeout) {
        if (authListener != null) authListener.onTokenFailed(UNAVAILABLE);
    }

    public void quitLoginPage() {
    }

    public void hideLoginLoading() {
    }
}
