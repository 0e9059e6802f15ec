/*
 * Shared SDK constants: a mutable WeChat app id, message codes for payment and auth results, and
 * two enums that pair a text name with an int code, one for message types and one for ad types.
 * getWhatByValue maps an int back to its MsgWhat by scanning every value. For example, 5 gives
 * GET_OPENID and 12 gives null.
 */
package com.evsanex.sdk.common;

public class Constants {

    //微信appid
    public static String WX_APP_ID = "";


    //消息码
    public static final int ALI_SDK_PAY_FLAG = 1;//支付宝 支付回调成功消息
    public static final int ALI_SDK_AUTH_FLAG = 2;//支付宝 授权登录成功消息
    public static final int WX_SDK_PAY_FLAG = 3;//微信 支付成功回调消息

    /**
     * The what codes are distinct and run from 1 to 11, so getWhatByValue matches at most one
     * constant. A new entry needs an unused code.
     */
    public enum MsgWhat {
        SEND_SMS("send_sms", 1),
        LOGIN("login", 2),
        BIND_PHONE("bind_phone", 3),
        REAL_AUTH("real_auth", 4),
        GET_OPENID("get_openid", 5),
        BIND_GAME_ID("bind_game_id", 6),
        CHECK_SVIP("check_svip", 7),
        SHOW_SVIP("show_svip", 8),
        JIAQUN("jiaqun", 9),
        ALI_REAL_AUTH("ali_real_auth", 10),
        VERIFY_TOKEN_FOR_PHONE("verify_token_for_phone", 11);

        public String name;
        public int what;

        MsgWhat(String name, int what) {
            this.name = name;
            this.what = what;
        }

        public int getWhat() {
            return what;
        }

    }

    //广告类型
    public enum AdType {
        VIDEO("video", 1),
        FULLSCREEN("fullscreen", 2),
        BANNER("banner", 3),
        NATIVE_EXPRESS("native_express", 4),
        INSERT("insert", 5),
        SPLASH("splash", 6),
        REWARD_VERIFY("reward_verify", 7);

        public String name;
        public int index;

        AdType(String name, int index) {
            this.name = name;
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

    }

    public static MsgWhat getWhatByValue(int what) {
        for (MsgWhat e : MsgWhat.values()) {
            if (e.getWhat() == what) {
                return e;
            }
        }
        // Reached for any code not in MsgWhat, so callers must handle null.
        return null;
    }

}
