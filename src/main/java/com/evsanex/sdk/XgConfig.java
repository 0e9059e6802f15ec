/*
 * Carries SDK startup settings as public fields with getters and setters, normally filled by the
 * nested Builder. Builder fields start at Java defaults except unionMode, which starts at 3. build
 * copies all twelve fields across, so Builder changes made afterwards leave an already built
 * config untouched. Only sub_channel is normalised, in its Builder method, and getGameAppId is the
 * only derived value.
 */
package com.evsanex.sdk;

/**
 * @Description： SDK 初始化配置
 */
public final class XgConfig {
    public String packageName;
    public String packageVersion;
    public String channel;
    /**
     * Stored as given; neither this class nor the Builder checks its range.
     */
    public int screenOrientation;
    public String aliAppId;
    public String aliScheme;
    /**
     * The Builder turns "null" text into an empty string, but setSub_channel and direct field
     * writes store values unchecked.
     */
    public String sub_channel;
    public String platform_id;
    public String oceanAid;
    public String privacyLink;
    public int unionMode;//联运模式
    public String unionAppId;//联运AppId

    public String getAliAppId() {
        return aliAppId;
    }

    public String getAliScheme() {
        return aliScheme;
    }

    public String getChannel() {
        return channel;
    }

    public String getOceanAid() {
        return oceanAid;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPackageVersion() {
        return packageVersion;
    }

    public String getPlatform_id() {
        return platform_id;
    }

    public String getPrivacyLink() {
        return privacyLink;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public String getSub_channel() {
        return sub_channel;
    }

    public String getGameAppId(){
        // Replaces every dot with an underscore, so "a.b.c" becomes "a_b_c". The dot is escaped
        // because a bare dot in the regex would match every character, and a null packageName
        // throws NullPointerException.
        return packageName.replaceAll("\\.","_");
    }

    public void setAliAppId(String aliAppId) {
        this.aliAppId = aliAppId;
    }

    public void setAliScheme(String aliScheme) {
        this.aliScheme = aliScheme;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setOceanAid(String oceanAid) {
        this.oceanAid = oceanAid;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPackageVersion(String packageVersion) {
        this.packageVersion = packageVersion;
    }

    public void setPlatform_id(String platform_id) {
        this.platform_id = platform_id;
    }

    public void setPrivacyLink(String privacyLink) {
        this.privacyLink = privacyLink;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public void setSub_channel(String sub_channel) {
        this.sub_channel = sub_channel;
    }

    public String getUnionAppId() {
        return unionAppId;
    }

    public int getUnionMode() {
        return unionMode;
    }

    public void setUnionAppId(String unionAppId) {
        this.unionAppId = unionAppId;
    }

    public void setUnionMode(int unionMode) {
        this.unionMode = unionMode;
    }

    /**
     * Each method returns this so calls can be chained before build; the fields are public too,
     * and assigning them directly skips the sub_channel check.
     */
    public static class Builder {
        public String packageName;
        public String packageVersion;
        public String channel;
        public int screenOrientation;
        public String aliAppId;
        public String aliScheme;
        public String sub_channel;
        public String platform_id;
        public String oceanAid;
        public String privacyLink;
        /**
         * Stays 3 when unionMode is never called, whereas a bare new XgConfig holds 0.
         */
        public int unionMode = 3;//联运模式 默认3
        public String unionAppId;//联运AppId

        public Builder aliAppId(String aliAppId) {
            this.aliAppId = aliAppId;
            return this;
        }

        public Builder aliScheme(String aliScheme) {
            this.aliScheme = aliScheme;
            return this;
        }


        /**
         * Each call yields a new XgConfig, so one Builder can produce several independent configs.
         */
        public XgConfig build() {
            XgConfig config = new XgConfig();
            // The config setters store values unchanged, so no check or conversion happens here.
            config.setPackageName(packageName);
            config.setPackageVersion(packageVersion);
            config.setChannel(channel);
            config.setScreenOrientation(screenOrientation);
            config.setAliAppId(aliAppId);
            config.setAliScheme(aliScheme);
            config.setSub_channel(sub_channel);
            config.setPlatform_id(platform_id);
            config.setOceanAid(oceanAid);
            config.setPrivacyLink(privacyLink);
            config.setUnionMode(unionMode);
            config.setUnionAppId(unionAppId);
            return config;
        }

        public Builder channel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder oceanAid(String oceanAid) {
            this.oceanAid = oceanAid;
            return this;
        }

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder packageVersion(String packageVersion) {
            this.packageVersion = packageVersion;
            return this;
        }

        public Builder platform_id(String platform_id) {
            this.platform_id = platform_id;
            return this;
        }

        public Builder privacyLink(String privacyLink) {
            this.privacyLink = privacyLink;
            return this;
        }

        public Builder screenOrientation(int screenOrientation) {
            this.screenOrientation = screenOrientation;
            return this;
        }

        public Builder sub_channel(String sub_channel) {
            // The text "null" in any letter case, such as "NULL", is stored as an empty string; an
            // actual null reference passes through unchanged.
            if ("null".equalsIgnoreCase(sub_channel)) {
                sub_channel = "";
            }
            this.sub_channel = sub_channel;
            return this;
        }

        /**
         * 联运模式
         */
        public Builder unionMode(int unionMode) {
            // Replaces the default 3 with any int given, including 0.
            this.unionMode = unionMode;
            return this;
        }

        /**
         * 联运AppId
         */
        public Builder unionAppId(String unionAppId) {
            this.unionAppId = unionAppId;
            return this;
        }
    }

}
