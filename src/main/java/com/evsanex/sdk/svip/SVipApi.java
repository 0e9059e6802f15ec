/*
 * Posts the game app id and the logged-in game user id to one of three platform endpoints, then
 * handles the answer on the calling thread's Looper. checkSVip reports the SVIP flag to its
 * callback. showSVip and jiaqun open the URL the server returns; on a nonzero Code they show the
 * server's message as a toast instead. All three go through request, which builds svipHandler on
 * the caller's thread, so the caller needs a Looper.
 */
package com.evsanex.sdk.svip;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.evsanex.sdk.XgSdk;
import com.evsanex.sdk.common.Constants;
import com.evsanex.sdk.login.LoginApi;
import com.evsanex.sdk.login.LoginData;
import com.evsanex.sdk.login.result.XgCheckSVipCallback;
import com.evsanex.sdk.utils.Logger;
import com.evsanex.sdk.utils.Request;
import com.evsanex.sdk.utils.Utils;

import java.util.HashMap;

/**
 * SVIP status, the SVIP service page and the player group link, for a bound game user id.
 */
public class SVipApi {

    public static void checkSVip(XgCheckSVipCallback callback) {
        request("svip/checkSVip", Constants.MsgWhat.CHECK_SVIP, callback);
    }

    public static void showSVip() {
        request("svip/showSVip", Constants.MsgWhat.SHOW_SVIP, null);
    }

    public static void jiaqun() {
        request("svip/jiaqun", Constants.MsgWhat.JIAQUN, null);
    }

    public static void request(String api, Constants.MsgWhat what, XgCheckSVipCallback callback) {
        HashMap<String, String> data = new HashMap<>();
        data.put("game_appid", XgSdk.config.getGameAppId());
        data.put("game_userid", LoginData.getInstance().getGameUserId());
        // The handler is created here, on the caller's thread, so handleMessage runs on that
        // thread's Looper even though Request.https sends the message from a worker thread.
        Request.https(LoginApi.loginUrl + api, "post", data, new svipHandler(callback), what, null, null);
    }

    public static class svipHandler extends Handler {
        private final XgCheckSVipCallback callback;

        private svipHandler(XgCheckSVipCallback callback) {
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            Constants.MsgWhat what = Constants.getWhatByValue(msg.what);
            JSONObject requestData = JSONObject.parseObject(msg.getData().getString("result"));
            String resultMsg = requestData.getString("Msg");
            // A failed network request also lands here, because Request.https turns it into Code
            // -1 with the error text in Msg.
            if (requestData.getIntValue("Code") != 0) {
                Logger.e(what + " failed: " + resultMsg);
                if (what == Constants.MsgWhat.CHECK_SVIP) {
                    // callback is null for the two page requests, so only the CHECK_SVIP branch
                    // may touch it.
                    callback.onFailed(resultMsg);
                } else {
                    Utils.toast(resultMsg);
                }
                return;
            }
            JSONObject resData = requestData.getJSONObject("Data");
            if (what == Constants.MsgWhat.CHECK_SVIP) {
                callback.onSuccess(resData.getIntValue("is_svip") == 1);
            } else {
                Utils.openUrl(XgSdk.appContext, resData.getString("url"));
            }
        }
    }
}
