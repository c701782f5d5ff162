/*
 * Immutable launch options copied from the nested Builder, whose defaults leave both market flags
 * and the loading flag true and both task flags false; in this stub KwaiOpenAPI.sendReq reads only
 * the two task flags.
 */
package com.kwai.opensdk.sdk.model.base;

/** Stand-in for the Kwai OpenSDK's launch options (see KwaiOpenAPI). */
public class OpenSdkConfig {
    public final boolean goToMarketAppNotInstall;
    public final boolean goToMarketAppVersionNotSupport;
    public final boolean setNewTaskFlag;
    public final boolean setClearTaskFlag;
    public final boolean showDefaultLoading;

    private OpenSdkConfig(Builder b) {
        goToMarketAppNotInstall = b.goToMarketAppNotInstall;
        goToMarketAppVersionNotSupport = b.goToMarketAppVersionNotSupport;
        setNewTaskFlag = b.setNewTaskFlag;
        setClearTaskFlag = b.setClearTaskFlag;
        showDefaultLoading = b.showDefaultLoading;
    }

    public static class Builder {
        private boolean goToMarketAppNotInstall = true;
        private boolean goToMarketAppVersionNotSupport = true;
        private boolean setNewTaskFlag;
        private boolean setClearTaskFlag;
        private boolean showDefaultLoading = true;

        public Builder setGoToMargetAppNotInstall(boolean value) {
            goToMarketAppNotInstall = value;
            return this;
        }

        public Builder setGoToMargetAppVersionNotSupport(boolean value) {
            goToMarketAppVersionNotSupport = value;
            return this;
        }

        public Builder setSetNewTaskFlag(boolean value) {
            setNewTaskFlag = value;
            return this;
        }

        public Builder setSetClearTaskFlag(boolean value) {
            setClearTaskFlag = value;
            return this;
        }

        public Builder setShowDefaultLoading(boolean value) {
            showDefaultLoading = value;
            return this;
        }

        public OpenSdkConfig build() {
            return new OpenSdkConfig(this);
        }
    }
}
