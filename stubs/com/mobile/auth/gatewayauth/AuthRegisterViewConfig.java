// Stand-in for the Aliyun number authentication SDK (com.mobile.auth.gatewayauth), the carrier
// one-key phone sign-in. No carrier gateway can be reached from this build, so every environment
// check, page prefetch and token request answers "unavailable" (600008); the page configuration is
// accepted and shows nothing.
package com.mobile.auth.gatewayauth;

import android.view.View;

public final class AuthRegisterViewConfig {
    private final View view;
    private final int rootViewId;
    private final CustomInterface customInterface;

    private AuthRegisterViewConfig(View view, int rootViewId, CustomInterface customInterface) {
        this.view = view;
        this.rootViewId = rootViewId;
        this.customInterface = customInterface;
    }

    public View getView() {
        return view;
    }

    public int getRootViewId() {
        return rootViewId;
    }

    public CustomInterface getCustomInterface() {
        return customInterface;
    }

    public static final class Builder {
        private View view;
        private int rootViewId;
        private CustomInterface customInterface;

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setRootViewId(int rootViewId) {
            this.rootViewId = rootViewId;
            return this;
        }

        public Builder setCustomInterface(CustomInterface customInterface) {
            this.customInterface = customInterface;
            return this;
        }

        public AuthRegisterViewConfig build() {
            return new AuthRegisterViewConfig(view, rootViewId, customInterface);
        }
    }
}
