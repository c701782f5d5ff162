// Stand-in for the Aliyun number authentication SDK (com.mobile.auth.gatewayauth), the carrier
// one-key phone sign-in. No carrier gateway can be reached from this build, so every environment
// check, page prefetch and token request answers "unavailable" (600008); the page configuration is
// accepted and shows nothing.
package com.mobile.auth.gatewayauth;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/** The look of the auth page, kept as the values that were set. */
public final class AuthUIConfig {
    /**
     * Each setter only records its argument under its own name, and nothing reads these values to
     * lay out or show a page, whereas the SDK draws its auth page from this configuration.
     */
    private final Map<String, Object> values;

    private AuthUIConfig(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public static final class Builder {
        private final Map<String, Object> values = new HashMap<>();

        public Builder setAppPrivacyColor(int value0, int value1) {
            values.put("AppPrivacyColor", new Object[]{value0, value1});
            return this;
        }

        public Builder setAppPrivacyOne(String value0, String value1) {
            values.put("AppPrivacyOne", new Object[]{value0, value1});
            return this;
        }

        public Builder setAppPrivacyTwo(String value0, String value1) {
            values.put("AppPrivacyTwo", new Object[]{value0, value1});
            return this;
        }

        public Builder setAuthPageActIn(String value0, String value1) {
            values.put("AuthPageActIn", new Object[]{value0, value1});
            return this;
        }

        public Builder setAuthPageActOut(String value0, String value1) {
            values.put("AuthPageActOut", new Object[]{value0, value1});
            return this;
        }

        public Builder setCheckedImgPath(String value0) {
            values.put("CheckedImgPath", value0);
            return this;
        }

        public Builder setDialogBottom(boolean value0) {
            values.put("DialogBottom", value0);
            return this;
        }

        public Builder setDialogHeight(int value0) {
            values.put("DialogHeight", value0);
            return this;
        }

        public Builder setDialogWidth(int value0) {
            values.put("DialogWidth", value0);
            return this;
        }

        public Builder setLogBtnBackgroundDrawable(Drawable value0) {
            values.put("LogBtnBackgroundDrawable", value0);
            return this;
        }

        public Builder setLogBtnHeight(int value0) {
            values.put("LogBtnHeight", value0);
            return this;
        }

        public Builder setLogBtnLayoutGravity(int value0) {
            values.put("LogBtnLayoutGravity", value0);
            return this;
        }

        public Builder setLogBtnOffsetY(int value0) {
            values.put("LogBtnOffsetY", value0);
            return this;
        }

        public Builder setLogBtnText(String value0) {
            values.put("LogBtnText", value0);
            return this;
        }

        public Builder setLogBtnTextColor(int value0) {
            values.put("LogBtnTextColor", value0);
            return this;
        }

        public Builder setLogBtnTextSizeDp(int value0) {
            values.put("LogBtnTextSizeDp", value0);
            return this;
        }

        public Builder setLogBtnToastHidden(boolean value0) {
            values.put("LogBtnToastHidden", value0);
            return this;
        }

        public Builder setLogBtnWidth(int value0) {
            values.put("LogBtnWidth", value0);
            return this;
        }

        public Builder setNavHidden(boolean value0) {
            values.put("NavHidden", value0);
            return this;
        }

        public Builder setNavReturnHidden(boolean value0) {
            values.put("NavReturnHidden", value0);
            return this;
        }

        public Builder setNumFieldOffsetY(int value0) {
            values.put("NumFieldOffsetY", value0);
            return this;
        }

        public Builder setNumberColor(int value0) {
            values.put("NumberColor", value0);
            return this;
        }

        public Builder setNumberFieldOffsetX(int value0) {
            values.put("NumberFieldOffsetX", value0);
            return this;
        }

        public Builder setNumberLayoutGravity(int value0) {
            values.put("NumberLayoutGravity", value0);
            return this;
        }

        public Builder setNumberSizeDp(int value0) {
            values.put("NumberSizeDp", value0);
            return this;
        }

        public Builder setPackageName(String value0) {
            values.put("PackageName", value0);
            return this;
        }

        public Builder setPageBackgroundPath(String value0) {
            values.put("PageBackgroundPath", value0);
            return this;
        }

        public Builder setPrivacyAlertAlignment(int value0) {
            values.put("PrivacyAlertAlignment", value0);
            return this;
        }

        public Builder setPrivacyAlertBackgroundColor(int value0) {
            values.put("PrivacyAlertBackgroundColor", value0);
            return this;
        }

        public Builder setPrivacyAlertBefore(String value0) {
            values.put("PrivacyAlertBefore", value0);
            return this;
        }

        public Builder setPrivacyAlertBtnBackgroundImgDrawable(Drawable value0) {
            values.put("PrivacyAlertBtnBackgroundImgDrawable", value0);
            return this;
        }

        public Builder setPrivacyAlertBtnHeigth(int value0) {
            values.put("PrivacyAlertBtnHeigth", value0);
            return this;
        }

        public Builder setPrivacyAlertBtnTextColor(int value0) {
            values.put("PrivacyAlertBtnTextColor", value0);
            return this;
        }

        public Builder setPrivacyAlertBtnWidth(int value0) {
            values.put("PrivacyAlertBtnWidth", value0);
            return this;
        }

        public Builder setPrivacyAlertCloseImagDrawable(Drawable value0) {
            values.put("PrivacyAlertCloseImagDrawable", value0);
            return this;
        }

        public Builder setPrivacyAlertContentBaseColor(int value0) {
            values.put("PrivacyAlertContentBaseColor", value0);
            return this;
        }

        public Builder setPrivacyAlertContentColor(int value0) {
            values.put("PrivacyAlertContentColor", value0);
            return this;
        }

        public Builder setPrivacyAlertContentHorizontalMargin(int value0) {
            values.put("PrivacyAlertContentHorizontalMargin", value0);
            return this;
        }

        public Builder setPrivacyAlertContentTextSize(int value0) {
            values.put("PrivacyAlertContentTextSize", value0);
            return this;
        }

        public Builder setPrivacyAlertCornerRadiusArray(int[] value0) {
            values.put("PrivacyAlertCornerRadiusArray", value0);
            return this;
        }

        public Builder setPrivacyAlertEntryAnimation(String value0) {
            values.put("PrivacyAlertEntryAnimation", value0);
            return this;
        }

        public Builder setPrivacyAlertExitAnimation(String value0) {
            values.put("PrivacyAlertExitAnimation", value0);
            return this;
        }

        public Builder setPrivacyAlertHeight(int value0) {
            values.put("PrivacyAlertHeight", value0);
            return this;
        }

        public Builder setPrivacyAlertIsNeedAutoLogin(boolean value0) {
            values.put("PrivacyAlertIsNeedAutoLogin", value0);
            return this;
        }

        public Builder setPrivacyAlertIsNeedShow(boolean value0) {
            values.put("PrivacyAlertIsNeedShow", value0);
            return this;
        }

        public Builder setPrivacyAlertTitleAlignment(int value0) {
            values.put("PrivacyAlertTitleAlignment", value0);
            return this;
        }

        public Builder setPrivacyAlertTitleColor(int value0) {
            values.put("PrivacyAlertTitleColor", value0);
            return this;
        }

        public Builder setPrivacyAlertTitleContent(String value0) {
            values.put("PrivacyAlertTitleContent", value0);
            return this;
        }

        public Builder setPrivacyAlertTitleOffsetX(int value0) {
            values.put("PrivacyAlertTitleOffsetX", value0);
            return this;
        }

        public Builder setPrivacyAlertTitleTextSize(int value0) {
            values.put("PrivacyAlertTitleTextSize", value0);
            return this;
        }

        public Builder setPrivacyAlertTitleTypeface(Typeface value0) {
            values.put("PrivacyAlertTitleTypeface", value0);
            return this;
        }

        public Builder setPrivacyAlertWidth(int value0) {
            values.put("PrivacyAlertWidth", value0);
            return this;
        }

        public Builder setPrivacyBefore(String value0) {
            values.put("PrivacyBefore", value0);
            return this;
        }

        public Builder setPrivacyConectTexts(String[] value0) {
            values.put("PrivacyConectTexts", value0);
            return this;
        }

        public Builder setPrivacyMargin(int value0) {
            values.put("PrivacyMargin", value0);
            return this;
        }

        public Builder setPrivacyOffsetY(int value0) {
            values.put("PrivacyOffsetY", value0);
            return this;
        }

        public Builder setPrivacyOperatorIndex(int value0) {
            values.put("PrivacyOperatorIndex", value0);
            return this;
        }

        public Builder setPrivacyTextSizeDp(int value0) {
            values.put("PrivacyTextSizeDp", value0);
            return this;
        }

        public Builder setProtocolAction(String value0) {
            values.put("ProtocolAction", value0);
            return this;
        }

        public Builder setProtocolGravity(int value0) {
            values.put("ProtocolGravity", value0);
            return this;
        }

        public Builder setProtocolLayoutGravity(int value0) {
            values.put("ProtocolLayoutGravity", value0);
            return this;
        }

        public Builder setSloganHidden(boolean value0) {
            values.put("SloganHidden", value0);
            return this;
        }

        public Builder setStatusBarHidden(boolean value0) {
            values.put("StatusBarHidden", value0);
            return this;
        }

        public Builder setStatusBarUIFlag(int value0) {
            values.put("StatusBarUIFlag", value0);
            return this;
        }

        public Builder setSwitchAccHidden(boolean value0) {
            values.put("SwitchAccHidden", value0);
            return this;
        }

        public Builder setUncheckedImgPath(String value0) {
            values.put("UncheckedImgPath", value0);
            return this;
        }

        public Builder setVendorPrivacyPrefix(String value0) {
            values.put("VendorPrivacyPrefix", value0);
            return this;
        }

        public Builder setVendorPrivacySuffix(String value0) {
            values.put("VendorPrivacySuffix", value0);
            return this;
        }

        public AuthUIConfig create() {
            return new AuthUIConfig(new HashMap<>(values));
        }
    }
}
