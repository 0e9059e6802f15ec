/*
 * Stand-in for the union game SDK (sign-in and billing; no registry serves it): a signed-in account.
 */
package com.bytedance.ttgame.tob.optional.union.api.account;

/**
 * A result code and message plus, on success, the account's id, token, nickname and avatar URL,
 * all filled by GBCommonSDK.
 */
public class UserInfoResult {
    public int code;
    public String message;
    public UserInfo data;

    public UserInfoResult(int code, String message, UserInfo data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public static class UserInfo {
        public final String userId;
        public final String token;
        public final ExtraData extraData;

        public UserInfo(String userId, String token, ExtraData extraData) {
            this.userId = userId;
            this.token = token;
            this.extraData = extraData;
        }

        public String getToken() {
            return token;
        }

        public ExtraData getExtraData() {
            return extraData;
        }
    }

    public static class ExtraData {
        public final String nickname;
        public final String avatarUrl;

        public ExtraData(String nickname, String avatarUrl) {
            this.nickname = nickname;
            this.avatarUrl = avatarUrl;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }
    }
}
