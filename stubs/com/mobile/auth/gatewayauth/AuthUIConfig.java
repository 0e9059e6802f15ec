/*
 * Stand-in for the carrier one-key login SDK (a sign-in service no registry serves): the auth page's
 * UI settings. Values are kept by setter name, not drawn.
 */
package com.mobile.auth.gatewayauth;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Setter values are only stored here, keyed by setter name with their arguments in call order.
 * PhoneNumberAuthHelper in this stub never reads uiConfig, unlike the real SDK, whose auth page is
 * styled from these settings.
 */
public class AuthUIConfig {
    public final Map<String, List<Object>> values;

    private AuthUIConfig(Map<String, List<Object>> values) {
        this.values = values;
    }

    public static class Builder {
        private final Map<String, List<Object>> values = new LinkedHashMap<>();

        private Builder keep(String name, Object... args) {
            values.put(name, Arrays.asList(args));
            return this;
        }

        public Builder setStatusBarColor(int value) {
            return keep("setStatusBarColor", value);
        }

        public Builder setNavHidden(boolean value) {
            return keep("setNavHidden", value);
        }

        public Builder setStatusBarHidden(boolean value) {
            return keep("setStatusBarHidden", value);
        }

        public Builder setSloganTextSizeDp(int value) {
            return keep("setSloganTextSizeDp", value);
        }

        public Builder setSloganOffsetY(int value) {
            return keep("setSloganOffsetY", value);
        }

        public Builder setNumFieldOffsetY(int value) {
            return keep("setNumFieldOffsetY", value);
        }

        public Builder setNumberSizeDp(int value) {
            return keep("setNumberSizeDp", value);
        }

        public Builder setLogBtnWidth(int value) {
            return keep("setLogBtnWidth", value);
        }

        public Builder setLogBtnHeight(int value) {
            return keep("setLogBtnHeight", value);
        }

        public Builder setLogBtnBackgroundPath(String value) {
            return keep("setLogBtnBackgroundPath", value);
        }

        public Builder setLogBtnOffsetY(int value) {
            return keep("setLogBtnOffsetY", value);
        }

        public Builder setLogBtnTextSizeDp(int value) {
            return keep("setLogBtnTextSizeDp", value);
        }

        public Builder setAppPrivacyOne(String value1, String value2) {
            return keep("setAppPrivacyOne", value1, value2);
        }

        public Builder setAppPrivacyTwo(String value1, String value2) {
            return keep("setAppPrivacyTwo", value1, value2);
        }

        public Builder setAppPrivacyColor(int value1, int value2) {
            return keep("setAppPrivacyColor", value1, value2);
        }

        public Builder setPrivacyTextSizeDp(int value) {
            return keep("setPrivacyTextSizeDp", value);
        }

        public Builder setPrivacyOffsetY(int value) {
            return keep("setPrivacyOffsetY", value);
        }

        public Builder setPrivacyState(boolean value) {
            return keep("setPrivacyState", value);
        }

        public Builder setProtocolGravity(int value) {
            return keep("setProtocolGravity", value);
        }

        public Builder setUncheckedImgPath(String value) {
            return keep("setUncheckedImgPath", value);
        }

        public Builder setCheckedImgPath(String value) {
            return keep("setCheckedImgPath", value);
        }

        public Builder setLogBtnToastHidden(boolean value) {
            return keep("setLogBtnToastHidden", value);
        }

        public Builder protocolNameUseUnderLine(boolean value) {
            return keep("protocolNameUseUnderLine", value);
        }

        public Builder setSwitchAccHidden(boolean value) {
            return keep("setSwitchAccHidden", value);
        }

        public Builder setAuthPageActIn(String value1, String value2) {
            return keep("setAuthPageActIn", value1, value2);
        }

        public Builder setAuthPageActOut(String value1, String value2) {
            return keep("setAuthPageActOut", value1, value2);
        }

        public Builder setPageBackgroundPath(String value) {
            return keep("setPageBackgroundPath", value);
        }

        public Builder setDialogWidth(int value) {
            return keep("setDialogWidth", value);
        }

        public Builder setDialogHeight(int value) {
            return keep("setDialogHeight", value);
        }

        public Builder setDialogAlpha(float value) {
            return keep("setDialogAlpha", value);
        }

        public Builder setProtocolAction(String value) {
            return keep("setProtocolAction", value);
        }

        public Builder setPackageName(String value) {
            return keep("setPackageName", value);
        }

        public Builder setPrivacyAlertIsNeedShow(boolean value) {
            return keep("setPrivacyAlertIsNeedShow", value);
        }

        public AuthUIConfig create() {
            return new AuthUIConfig(new LinkedHashMap<>(values));
        }
    }
}
