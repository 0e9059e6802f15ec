/*
 * Connects the game to the GBCommonSDK union service for init, login, account switch, logout,
 * real-name checks and payment, and turns its results into the Xg callback types.
 * setGameActivityAndInit runs first; on success it registers a logout listener and starts login at
 * once. A successful login or switch sends the platform token to LoginApi.getOpenid, and
 * realNameVerify or loginFinish completes the flow. loginFinish sets XgSdk.hasInit, records a
 * first-login time, starts the gravity engine and notifies the game. The static fields are shared:
 * login and switchLogin set activity for setLocalCreateTime, and pay reads payParam and
 * payCallback, which must be filled beforehand.
 */
package com.evsanex.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.optional.union.api.IUnionService;
import com.bytedance.ttgame.tob.optional.union.api.account.IAccountCallback;
import com.bytedance.ttgame.tob.optional.union.api.account.ILogoutCallback;
import com.bytedance.ttgame.tob.optional.union.api.account.ISwitchCallback;
import com.bytedance.ttgame.tob.optional.union.api.account.UserInfoResult;
import com.bytedance.ttgame.tob.optional.union.api.pay.IPayCallback;
import com.bytedance.ttgame.tob.optional.union.api.pay.PayInfo;
import com.bytedance.ttgame.tob.optional.union.api.pay.PayResult;
import com.evsanex.sdk.GravityEngineHelper;
import com.evsanex.sdk.XgPay;
import com.evsanex.sdk.XgSdk;
import com.evsanex.sdk.login.result.UnionLoginResult;
import com.evsanex.sdk.login.result.XgInitCallback;
import com.evsanex.sdk.login.result.XgLoginCallback;
import com.evsanex.sdk.login.result.XgLogoutCallback;
import com.evsanex.sdk.login.result.XgPayCallback;
import com.evsanex.sdk.login.result.XgSwitchCallback;
import com.evsanex.sdk.utils.Logger;
import com.evsanex.sdk.utils.Utils;

import java.util.Map;

/**
 * 头条联运SDK的登录、登出与支付接入
 */
public class UnionModelApi {
    /**
     * Set by login and switchLogin; setLocalCreateTime reads preferences through it, so one of
     * those must have run first.
     */
    public static Activity activity;
    public static XgPayCallback payCallback;
    /**
     * pay reads payMoney as an integer string, plus payDesc, productId and productName.
     */
    public static Map<String, String> payParam;

    // 登录
    public static void login(Activity activity, XgLoginCallback loginCallback) {
        UnionModelApi.activity = activity;
        GBCommonSDK.getService(IUnionService.class).login(activity, new IAccountCallback<UserInfoResult>() {
            @Override
            public void onFailed(UserInfoResult resultInfo) {
                if (resultInfo != null) {
                    loginCallback.onFailed(resultInfo.code, resultInfo.message);
                } else {
                    // A null failure result still reaches the game, with code 1.
                    loginCallback.onFailed(1, "登录失败");
                }
            }

            @Override
            public void onSuccess(UserInfoResult resultInfo) {
                if (resultInfo != null) {
                    // loginCallback is passed with no switch callback, so this path ends as a
                    // login, not a switch.
                    LoginApi.getOpenid("dy", resultInfo.data.getToken(), resultInfo, loginCallback, null);
                }
            }
        });
    }

    // openid验证成功
    public static void loginFinish(UnionLoginResult unionLoginResult, XgLoginCallback loginCallback, XgSwitchCallback switchCallback) {
        XgSdk.hasInit = true;
        // Runs before the game callback, so the stored time is in place when the game reacts.
        setLocalCreateTime();
        // 初始化gs
        GravityEngineHelper.initGravityEngineSDK(LoginApi.gravityAccessToken, XgSdk.appContext.getApplicationContext(), false);
        // 登录成功 回调
        if (loginCallback != null) {
            // loginCallback takes precedence; switchCallback is used only when loginCallback is
            // null, as on the switchLogin path.
            loginCallback.onSuccess(unionLoginResult);
        } else if (switchCallback != null) {
            switchCallback.onSuccess(unionLoginResult);
        }
    }

    // 登出清理缓存
    public static void logoutClean() {
        // Clears the cached game user and both online flags; shared by the logout listener, switch
        // logout and explicit logout.
        LoginData.getInstance().cleanGameUserId();
        XgSdk.hasInit = false;
        XgSdk.isOnline = false;
    }

    // 设置游戏Activity并初始化，初始化成功后登录
    public static void setGameActivityAndInit(Activity activity, XgInitCallback initCallback, XgLoginCallback loginCallback) {
        // The game activity is handed to the service before init runs.
        GBCommonSDK.setGameActivity(activity);
        GBCommonSDK.init(activity, new InitCallback() {
            @Override
            public void onSuccess() {
                Logger.i("XgSdk init success");
                initCallback.onSuccess(null, false);
                // 初始化成功 注册退出登录回调
                GBCommonSDK.getService(IUnionService.class).setLogoutCallback(new ILogoutCallback() {
                    @Override
                    public void onLogout() {
                        Logger.e("退出登录");
                        // A logout started from the union side clears local state without calling
                        // any game callback.
                        logoutClean();
                    }
                });
                // 初始化成功 无条件登录
                login(activity, loginCallback);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // isInit is cleared before the game hears of the failure.
                XgSdk.isInit.set(false);
                initCallback.onFailed(errorCode, errorMsg);
            }
        });
    }

    // 切换登录
    public static void switchLogin(Activity activity, XgSwitchCallback switchCallback) {
        UnionModelApi.activity = activity;
        GBCommonSDK.getService(IUnionService.class).switchLogin(activity, new ISwitchCallback<UserInfoResult>() {
            @Override
            public void onFailed(UserInfoResult resultInfo) {
                if (resultInfo != null) {
                    switchCallback.onFailed(resultInfo.code, resultInfo.message);
                } else {
                    switchCallback.onFailed(1, "切换登录失败");
                }
            }

            @Override
            public void onSuccess(UserInfoResult resultInfo) {
                if (resultInfo != null) {
                    // A null loginCallback here makes loginFinish and realNameVerify report
                    // through switchCallback.
                    LoginApi.getOpenid("dy", resultInfo.data.getToken(), resultInfo, null, switchCallback);
                }
            }

            @Override
            public void onLogout(UserInfoResult resultInfo) {
                // Cached state is cleared before the game is told, so the game sees a logged-out
                // state.
                logoutClean();
                switchCallback.onLogout();
            }
        });
    }

    // 头条 登出
    public static void unionLogout(Activity activity, XgLogoutCallback logoutCallback) {
        GBCommonSDK.getService(IUnionService.class).logout(activity, new IAccountCallback<UserInfoResult>() {
            @Override
            public void onFailed(UserInfoResult resultInfo) {
                if (resultInfo != null) {
                    logoutCallback.onFailed(resultInfo.code, resultInfo.message);
                } else {
                    logoutCallback.onFailed(1, "登出失败");
                }
            }

            @Override
            public void onSuccess(UserInfoResult resultInfo) {
                // 登出清理缓存
                logoutClean();
                // Reached only after logoutClean, so the game's success handler sees cleared
                // state.
                logoutCallback.onSuccess();
            }
        });
    }

    // 获取当前时间，作为GS的createTime
    public static void setLocalCreateTime() {
        // 区分平台
        String platform_id = XgSdk.config.getPlatform_id();
        // Create times are stored per platform_id in the "login" preferences file.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("login", Context.MODE_PRIVATE);
        // Keyed by platform_id, so each platform keeps its own first-login time.
        String createTime = sharedPreferences.getString(platform_id, "");
        if (Utils.isEmpty(createTime)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Stored in whole seconds: 12345678 ms becomes "12345". The first login only writes
            // the value, and later logins pass it to LoginData.
            editor.putString(platform_id, (System.currentTimeMillis() / 1000) + "");
            editor.apply();
        } else {
            // Later logins pass the stored first time, not the current time.
            LoginData.getInstance().setCreateTime(createTime);
        }
    }

    // 支付
    public static void pay(String orderId, String callbackUrl) {
        PayInfo payInfo = new PayInfo();
        // payMoney is taken as whole units and multiplied by 100: "6" becomes 600 cents, while
        // "6.5" makes Integer.parseInt throw NumberFormatException.
        payInfo.setAmountInCent(Integer.parseInt(payParam.get("payMoney")) * 100); // 设置支付金额，以分为单位
        payInfo.setCallbackUrl(callbackUrl); // 支付结果回调地址
        payInfo.setCpOrderId(orderId); // 订单号
        // The game app id is passed through in the extra field.
        payInfo.setExtraInfo(XgSdk.config.getGameAppId()); // 透传字段
        payInfo.setProductDesc(payParam.get("payDesc"));
        payInfo.setProductId(payParam.get("productId")); // 商品Id
        payInfo.setProductName(payParam.get("productName")); // 商品名
        payInfo.setSdkOpenId(XgSdk.config.getPlatform_id());

        // payInfo is built on the calling thread; only the service call moves to payActivity's UI
        // thread.
        XgPay.payActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GBCommonSDK.getService(IUnionService.class).pay(XgPay.payActivity, payInfo,
                        new IPayCallback<PayResult>() {
                            @Override
                            public void onFailed(PayResult payResult) {
                                // Both branches hand the game PayResult's toString text.
                                payCallback.onFailed(payResult.toString());
                            }

                            @Override
                            public void onSuccess(PayResult payResult) {
                                payCallback.onSuccess(payResult.toString());
                            }
                        });
            }
        });
    }

    // 头条实名认证，年龄类型为-1时先进行实名认证再完成登录
    public static void realNameVerify(UnionLoginResult unionLoginResult, XgLoginCallback loginCallback, XgSwitchCallback switchCallback) {
        // Age type -1 requires verification first; any other value finishes login directly.
        if (unionLoginResult.getAgeType() == -1) {
            GBCommonSDK.getService(IUnionService.class)
                    .realNameVerify(XgSdk.appContext, 3, new IAccountCallback<UserInfoResult>() {
                        @Override
                        public void onSuccess(UserInfoResult result) {
                            Logger.i("实名认证成功");
                            Utils.toast("实名认证成功");
                            // Verification success continues into the same loginFinish path as the
                            // unverified case.
                            loginFinish(unionLoginResult, loginCallback, switchCallback);
                        }

                        @Override
                        public void onFailed(UserInfoResult result) {
                            if (result != null) {
                                Logger.e("实名认证失败,errorCode:" + result.code + ",errorMsg:" + result.message);
                            } else {
                                Logger.e("实名认证失败");
                            }
                            // The game's login or switch is told, like loginFinish picks its callback.
                            int code = result != null ? result.code : 1;
                            String message = result != null ? result.message : "实名认证失败";
                            // Without a result, code 1 and the default message are reported.
                            if (loginCallback != null) {
                                loginCallback.onFailed(code, message);
                            } else if (switchCallback != null) {
                                switchCallback.onFailed(code, message);
                            }
                        }
                    });
        } else {
            loginFinish(unionLoginResult, loginCallback, switchCallback);
        }
    }
}
