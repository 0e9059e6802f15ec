/*
 * A static entry point for a game SDK that holds the shared state for the whole session and routes
 * calls to the login, pay, VIP and analytics code. init checks the config and stores the activity.
 * It then either enters union mode, keeping the init callback for a later login call, or starts
 * login init directly. Analytics calls build query URLs from one shared log-store template, the
 * config and the bound game user id; until that id exists, events and ad values wait in delayEvent
 * and delayAdMap. uploadInit binds the id, starts the Gravity engine, sends the init record,
 * flushes and clears both queues, and starts a 10-second online heartbeat that onPause and
 * onResume switch off and on.
 */
package com.evsanex.sdk;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;

import cn.gravity.android.InitializeCallback;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.evsanex.sdk.auth.AuthApi;
import com.evsanex.sdk.common.Constants;
import com.evsanex.sdk.login.FusionApi;
import com.evsanex.sdk.login.LoginApi;
import com.evsanex.sdk.login.LoginData;
import com.evsanex.sdk.login.UnionModelApi;
import com.evsanex.sdk.login.result.XgCheckSVipCallback;
import com.evsanex.sdk.login.result.XgInitCallback;
import com.evsanex.sdk.login.result.XgLoginCallback;
import com.evsanex.sdk.login.result.XgLogoutCallback;
import com.evsanex.sdk.login.result.XgPayCallback;
import com.evsanex.sdk.login.result.XgPermissionAuthCallback;
import com.evsanex.sdk.login.result.XgSwitchCallback;
import com.evsanex.sdk.svip.SVipApi;
import com.evsanex.sdk.utils.Logger;
import com.evsanex.sdk.utils.Request;
import com.evsanex.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * All members are static, so the singleton instance carries no state of its own; callers mostly
 * use the static methods directly.
 */
public final class XgSdk {

    /**
     * Created lazily by getInstance and returned from every path of init, including the ones that
     * fail.
     */
    public static XgSdk instance;

    /**
     * The activity passed to the first init that gets past the argument checks; uploadInit later
     * uses it to read the stored gravityUniqueId.
     */
    public static Activity appContext;
    public static XgConfig config;
    public static IWXAPI api;

    /**
     * Template for every log upload: {logstore} is replaced with "event", "ad_log" or "init", and
     * each parameter is appended with "&" because the template already holds a query string.
     */
    public static String url = "https://sdk-log.example/logstores/{logstore}/track?APIVersion=0.6.0";

    /**
     * Becomes true once init passes its argument checks, and goes back to false only when the
     * non-union field check fails; while true, any later init just logs and returns.
     */
    public static AtomicBoolean isInit = new AtomicBoolean();
    /**
     * Gates bindGameUserId, onResume, logout and uploadInit; nothing in this class sets it to
     * true.
     */
    public static boolean hasInit = false;
    /**
     * Ad values reported before a game user id exists; each ad type keeps only its most recent
     * value.
     */
    public static Map<Constants.AdType, String> delayAdMap = new HashMap<>();
    /**
     * Event keys reported before a game user id exists, kept in call order; uploadInit sends them
     * and then clears the list.
     */
    public static List<String> delayEvent = new ArrayList<>();

    /**
     * Read by the heartbeat on every tick: onPause clears it, while onResume sets it only after
     * hasInit.
     */
    public static boolean isOnline = true;

    /**
     * Set when unionMode is 0 or 1; logout then goes through UnionModelApi instead of LoginApi.
     */
    public static boolean isUnionMode = false;
    /**
     * Saved by init in union mode and passed on by login; outside union mode this field stays
     * null.
     */
    public static XgInitCallback unionInitCallback;


    /**
     * Created once, by the first uploadInit; the null check there keeps later calls from starting
     * a second heartbeat loop.
     */
    public static Handler onlineHandler = null;
    public static Runnable onlineRun = null;

    public static boolean hasAuth = false;

    /**
     * Set only by the Gravity initialize success callback in uploadInit; until then
     * gravityCustomEvent and gravityAdShowEvent drop their events without logging.
     */
    public static boolean gravityInitSuccess = false;

    public static XgSdk getInstance() {
        if (instance == null) {
            synchronized (XgSdk.class) {
                if (instance == null) {
                    instance = new XgSdk();
                }
            }
        }
        return instance;
    }

    /**
     * Every path returns the singleton, and failures are reported only through log messages, never
     * through the callback. The required-field and callback checks run before isInit is touched,
     * so a call that fails them can be retried.
     */
    public static XgSdk init(Activity activity, XgConfig xgConfig, XgInitCallback loginCallback) {
        if (activity == null || xgConfig == null) {
            return getInstance();
        }

        if (Utils.isEmpty(xgConfig.getPackageName()) || Utils.isEmpty(xgConfig.getPackageVersion()) || Utils.isEmpty(xgConfig.getChannel())) {
            Logger.e("必填参数缺失");
            return getInstance();
        }

        if (loginCallback == null) {
            Logger.e("初始化回调不能为空");
            return getInstance();
        }

        // isInit is set before the mode-specific checks below; a failed non-union check clears it
        // again, so init can be retried.
        if (!isInit.get()) {
            isInit.set(true);

            appContext = activity;
            config = xgConfig;
            getInstance();
        } else {
            Logger.e("请勿重复初始化sdk");

            // On a repeated init it also warns, by log and toast, when no game user id has been
            // bound yet.
            if (Utils.isEmpty(LoginData.getInstance().getGameUserId())) {
                Logger.e("请绑定游戏id");
                Utils.toast("请绑定游戏id");
            }
            return getInstance();
        }


        Logger.i("XgSdk init begin");

        // unionMode 0 or 1 selects union mode and defers the real login to login(). Any other
        // value needs the Ali app id and scheme and a non-zero screen orientation. For example,
        // unionMode 2 with orientation 0 fails here and clears isInit.
        if (xgConfig.getUnionMode() == 0 || xgConfig.getUnionMode() == 1) {
            isUnionMode = true;
            unionInitCallback = loginCallback;
        } else {
            if (Utils.isEmpty(xgConfig.getAliAppId()) || Utils.isEmpty(xgConfig.getAliScheme()) || xgConfig.getScreenOrientation() == 0) {
                Logger.e("必填参数缺失");
                isInit.set(false);
                return getInstance();
            }

            LoginApi.loginInit(activity, loginCallback);
        }
        return getInstance();
    }

    /**
     * Stores the links and tokens in static fields of LoginApi and FusionApi before anything else.
     * The fusion SDK starts only when a one-key secret is given. A locally stored
     * "permissionAuthorize" answer skips the dialog; Boolean.parseBoolean turns any stored text
     * other than "true" (any case) into false.
     */
    public static void permissionAuthorize(Activity activity, String userAgreementUrl, String privacyPolicyUrl, String gravityAccessToken, String oneKeyLoginSecret, XgPermissionAuthCallback permissionCB) {
        LoginApi.gravityAccessToken = gravityAccessToken;
        LoginApi.userAgreeLink = userAgreementUrl;
        LoginApi.privacyLink = privacyPolicyUrl;
        FusionApi.oneKeyLoginSecret = oneKeyLoginSecret;
        if (!Utils.isEmpty(oneKeyLoginSecret)) {
            FusionApi.initFusionSdk(activity);
        }

        String localData = Utils.getLocalLoginData(activity, "permissionAuthorize");
        if (Utils.isEmpty(localData)) {
            AuthApi.authDialog(activity, userAgreementUrl, privacyPolicyUrl, permissionCB);
        } else {
            permissionCB.onSuccess(Boolean.parseBoolean(localData));
        }
    }

    /**
     * Creates the WeChat API object, registers the app id, and stores the id in Constants for
     * other classes; an empty id leaves api unchanged.
     */
    public static void registerWX(Activity appContext, String WX_APP_ID) {
        if (Utils.isEmpty(WX_APP_ID)) {
            Logger.e("WX_APP_ID不能为空");
            return;
        }

        Constants.WX_APP_ID = WX_APP_ID;
        api = WXAPIFactory.createWXAPI(appContext, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
    }

    /**
     * Hands the game activity, the saved init callback and the login callback to UnionModelApi,
     * which performs the init and the login together.
     */
    public static void login(Activity activity, XgLoginCallback loginCallback) {
        UnionModelApi.setGameActivityAndInit(activity, unionInitCallback, loginCallback);
    }

    public static void switchLogin(Activity activity, XgSwitchCallback xgSwitchCallback) {
        UnionModelApi.switchLogin(activity, xgSwitchCallback);
    }

    public static void pay(Activity activity, Map<String, String> map, XgPayCallback callback) {
        XgPay.newPay(activity, map, callback);
    }

    /**
     * Maps XgPay.otherType to the argument for XgPay.checkOrder: 35 becomes 5, 7 becomes 6, and
     * any other value becomes 0.
     */
    public static void checkOrder() {
        if (XgPay.otherType == 35) {
            XgPay.checkOrder(5);
        } else if (XgPay.otherType == 7) {
            XgPay.checkOrder(6);
        } else {
            XgPay.checkOrder(0);
        }
    }

    public static void bindGameUserId(String gameUserId) {
        if (hasInit) {
            LoginApi.bindGameUserId(gameUserId);
        }
    }

    /**
     * 回到画面
     */
    public static void onResume() {
        // Only switches the heartbeat back on; the runnable keeps running while paused and just
        // skips the upload.
        if (hasInit) {
            isOnline = true;
        }
    }

    /**
     * 离开画面
     */
    public static void onPause() {
        isOnline = false;
    }

    public static void logout(Activity activity, XgLogoutCallback xgLogoutCallback) {
        if (hasInit) {
            if (isUnionMode) {
                UnionModelApi.unionLogout(activity, xgLogoutCallback);
            } else {
                LoginApi.logout(activity, xgLogoutCallback);
            }
        }
    }

    /**
     * Like showSVip and checkSVip, this needs a bound game user id; without one it only logs, and
     * the callback of checkSVip is never invoked.
     */
    public static void jiaqun() {
        if (!Utils.isEmpty(LoginData.getInstance().getGameUserId())) {
            SVipApi.jiaqun();
        } else {
            Logger.e("请先进行登录");
        }
    }

    public static void showSVip() {
        if (!Utils.isEmpty(LoginData.getInstance().getGameUserId())) {
            SVipApi.showSVip();
        } else {
            Logger.e("请先进行登录");
        }
    }

    public static void checkSVip(XgCheckSVipCallback xgCheckSVipCallback) {
        if (!Utils.isEmpty(LoginData.getInstance().getGameUserId())) {
            SVipApi.checkSVip(xgCheckSVipCallback);
        } else {
            Logger.e("请先进行登录");
        }
    }

    public static void customerService(Activity activity, String customer_service_url) {
        // config stays null until init passes its first checks; until then this does nothing.
        if (config != null && !Utils.isEmpty(config.getPackageName())) {
            Utils.openUrl(activity, customer_service_url);
        }
    }

    /**
     * Builds the key "new:level:pGroup" (level 3 and group "a" give "new:3:a") and sends it
     * URL-encoded as k. Without a game user id the key is queued in delayEvent and sent by
     * uploadInit; an empty pGroup is ignored.
     */
    public static void newUserFilter(int level, String pGroup) {
        if (!Utils.isEmpty(pGroup)) {
            String tmpK = "new:" + level + ":" + pGroup;

            if (!Utils.isEmpty(LoginData.getInstance().getGameUserId())) {
                String uploadUrl = url.replace("{logstore}", "event") + "&u=" + LoginData.getInstance().getGameUserId();
                uploadUrl += "&p=" + config.getPackageName();
                uploadUrl += "&k=" + Uri.encode(tmpK);
                uploadUrl += "&s=" + config.getSub_channel();
                uploadUrl += "&c=" + config.getChannel();
                uploadUrl += "&new=" + Utils.isNewUser();
                Request.uploadLogStore(uploadUrl);
            } else {
                delayEvent.add(tmpK);
            }
        }
    }

    /**
     * Same path as newUserFilter with the key "pay:payMode:level:pGroup"; payMode 1, level 5 and
     * group "vip" give "pay:1:5:vip".
     */
    public static void payFilter(int level, String pGroup, int payMode) {
        if (!Utils.isEmpty(pGroup)) {
            String tmpK = "pay:" + payMode + ":" + level + ":" + pGroup;

            if (!Utils.isEmpty(LoginData.getInstance().getGameUserId())) {
                String uploadUrl = url.replace("{logstore}", "event") + "&u=" + LoginData.getInstance().getGameUserId();
                uploadUrl += "&p=" + config.getPackageName();
                uploadUrl += "&k=" + Uri.encode(tmpK);
                uploadUrl += "&s=" + config.getSub_channel();
                uploadUrl += "&c=" + config.getChannel();
                uploadUrl += "&new=" + Utils.isNewUser();
                Request.uploadLogStore(uploadUrl);
            } else {
                delayEvent.add(tmpK);
            }
        }
    }

    /**
     * Same path as newUserFilter with the key "video:videoType:level:pGroup"; videoType 2, level 1
     * and group "g" give "video:2:1:g".
     */
    public static void videoFilter(int level, String pGroup, int videoType) {
        if (!Utils.isEmpty(pGroup)) {
            String tmpK = "video:" + videoType + ":" + level + ":" + pGroup;

            if (!Utils.isEmpty(LoginData.getInstance().getGameUserId())) {
                String uploadUrl = url.replace("{logstore}", "event") + "&u=" + LoginData.getInstance().getGameUserId();
                uploadUrl += "&p=" + config.getPackageName();
                uploadUrl += "&k=" + Uri.encode(tmpK);
                uploadUrl += "&s=" + config.getSub_channel();
                uploadUrl += "&c=" + config.getChannel();
                uploadUrl += "&new=" + Utils.isNewUser();
                Request.uploadLogStore(uploadUrl);
            } else {
                delayEvent.add(tmpK);
            }
        }
    }


    /**
     * eventVal must parse as a float and must not be negative: "1.5" passes, while "-2" and "abc"
     * are dropped. The original string, not the parsed number, is what gets sent as e. Without a
     * user id the value is queued, and a later value for the same type replaces it.
     */
    public static void uploadAdLog(Constants.AdType aType, String eventVal) {
        if (aType == null || Utils.isEmpty(eventVal)) {
            return;
        }

        try {
            float newEventVal = Float.valueOf(eventVal);
            if (newEventVal < 0) {
                return;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }

        if (!Utils.isEmpty(LoginData.getInstance().getGameUserId())) {
            String uploadUrl = url.replace("{logstore}", "ad_log") + "&u=" + LoginData.getInstance().getGameUserId();
            uploadUrl += "&p=" + config.getPackageName();
            uploadUrl += "&c=" + config.getChannel();
            uploadUrl += "&t=" + aType.getIndex();
            uploadUrl += "&e=" + eventVal;
            uploadUrl += "&s=" + config.getSub_channel();
            uploadUrl += "&new=" + Utils.isNewUser();
            Request.uploadLogStore(uploadUrl);
        } else {
            delayAdMap.put(aType, eventVal);
        }
    }

    /**
     * Sends the REWARD_VERIFY type with no e value; unlike the other uploads it is not queued, so
     * without a game user id it is lost.
     */
    public static void uploadAdRewardVerify() {
        if (!Utils.isEmpty(LoginData.getInstance().getGameUserId())) {
            String uploadUrl = url.replace("{logstore}", "ad_log") + "&u=" + LoginData.getInstance().getGameUserId();
            uploadUrl += "&p=" + config.getPackageName();
            uploadUrl += "&c=" + config.getChannel();
            uploadUrl += "&s=" + config.getSub_channel();
            uploadUrl += "&new=" + Utils.isNewUser();
            uploadUrl += "&t=" + Constants.AdType.REWARD_VERIFY.getIndex();
            Request.uploadLogStore(uploadUrl);
        }
    }

    /**
     * Sends a raw event key; the heartbeat calls it with "o" every tick while isOnline is true.
     */
    public static void uploadEvent(String gameEvent) {
        if (!Utils.isEmpty(gameEvent)) {
            if (!Utils.isEmpty(LoginData.getInstance().getGameUserId())) {
                String uploadUrl = url.replace("{logstore}", "event") + "&u=" + LoginData.getInstance().getGameUserId();
                uploadUrl += "&p=" + config.getPackageName();
                uploadUrl += "&k=" + Uri.encode(gameEvent);
                uploadUrl += "&s=" + config.getSub_channel();
                uploadUrl += "&c=" + config.getChannel();
                uploadUrl += "&new=" + Utils.isNewUser();
                Request.uploadLogStore(uploadUrl);
            } else {
                delayEvent.add(gameEvent);
            }
        }
    }

    /**
     * The order matters here. The game user id is stored before the init URL is built and before
     * the queues are flushed, so every queued upload carries it.
     */
    public static void uploadInit(String gameUserId) {
        if (!hasInit) {
            Logger.e("请先登录");
            return;
        }

        // Falls back to the locally stored id when LoginApi has none in memory.
        String vOpenId = LoginApi.gravityUniqueId;
        if (Utils.isEmpty(vOpenId)) {
            vOpenId = Utils.getLocalLoginData(appContext, "gravityUniqueId");
        }
        Logger.i("uploadInit.gravityUniqueId---" + vOpenId);
        // Gravity initialization is asynchronous. Its success callback sets gravityInitSuccess and
        // tracks the register event, so Gravity events sent before that point are dropped.
        GravityEngineHelper.getInstance().initialize(GravityEngineConstants.ACCESS_TOKEN, vOpenId, vOpenId,
                config.getChannel(), new InitializeCallback() {
                    @Override
                    public void onSuccess(JSONObject responseJson, JSONObject newUserInfo) {
                        Logger.i("initialize success");
                        gravityInitSuccess = true;
                        GravityEngineHelper.getInstance().trackRegisterEvent();
                    }

                    @Override
                    public void onFailed(String s, JSONObject jsonObject) {
                        Logger.e("initialize failed " + s);
                    }
                }, false);

        LoginData.getInstance().setGameUserId(gameUserId);

        String uploadUrl = url.replace("{logstore}", "init") + "&u=" + LoginData.getInstance().getGameUserId();
        // The device id is MD5-hashed only when present; an empty id is sent as it is in i.
        String device_id = Utils.getUniquePsuedoID();
        if (!Utils.isEmpty(device_id)) {
            device_id = Utils.md5(device_id);
        }

        uploadUrl += "&f=" + config.getPlatform_id();
        uploadUrl += "&i=" + device_id;
        // The parameters n, a and m are sent with empty values, and o is always 0.
        uploadUrl += "&n=";
        uploadUrl += "&p=" + config.getPackageName();
        uploadUrl += "&v=" + config.getPackageVersion();
        uploadUrl += "&c=" + config.getChannel();
        uploadUrl += "&o=0";
        uploadUrl += "&a=";
        uploadUrl += "&m=";
        uploadUrl += "&s=" + config.getSub_channel();
        uploadUrl += "&new=" + Utils.isNewUser();

        Request.uploadLogStore(uploadUrl);

        // This flushes the ad values and events collected before login, then empties both queues so
        // a later uploadInit does not send them again. delayAdMap holds only the latest value per
        // ad type, while delayEvent keeps every key in call order, duplicates included.
        delayAdUpload();
        delayEvent();
        delayAdMap.clear();
        delayEvent.clear();

        // Turns the heartbeat on at once, even if onResume has not yet been called with hasInit
        // true.
        isOnline = true;

        // Heartbeat: report an online event every 10 seconds while the game is in the foreground
        if (onlineHandler == null) {
            // new Handler() binds to the current thread's Looper, so the first uploadInit must run
            // on a thread that has one; every tick then runs on that thread.
            onlineHandler = new Handler();
            onlineRun = new Runnable() {
                @Override
                public void run() {
                    if (isOnline) {
                        uploadEvent("o");
                    }
                    // Reschedules itself whether or not the upload happened, so the loop never
                    // stops; a pause only skips the upload.
                    onlineHandler.postDelayed(this, 10000);
                }
            };

            onlineHandler.postDelayed(onlineRun, 10000);
        }
    }

    /**
     * Sends one ad_log upload per queued ad type, in HashMap iteration order, using the user id as
     * it is now; it does not empty the map, uploadInit does.
     */
    public static void delayAdUpload() {
        for (Constants.AdType adType : delayAdMap.keySet()) {
            String uploadUrl = url.replace("{logstore}", "ad_log") + "&u=" + LoginData.getInstance().getGameUserId();
            uploadUrl += "&p=" + config.getPackageName();
            uploadUrl += "&c=" + config.getChannel();
            uploadUrl += "&t=" + adType.getIndex();
            uploadUrl += "&e=" + delayAdMap.get(adType);
            uploadUrl += "&s=" + config.getSub_channel();
            uploadUrl += "&new=" + Utils.isNewUser();
            Request.uploadLogStore(uploadUrl);
        }
    }

    /**
     * Sends one event upload per queued key, duplicates included; clearing the list is left to
     * uploadInit.
     */
    public static void delayEvent() {
        for (String event : delayEvent) {
            String uploadUrl = url.replace("{logstore}", "event") + "&u=" + LoginData.getInstance().getGameUserId();
            uploadUrl += "&p=" + config.getPackageName();
            uploadUrl += "&k=" + Uri.encode(event);
            uploadUrl += "&s=" + config.getSub_channel();
            uploadUrl += "&c=" + config.getChannel();
            uploadUrl += "&new=" + Utils.isNewUser();

            Request.uploadLogStore(uploadUrl);
        }
    }

    /**
     * Forwards a named event with its JSON properties to the Gravity engine, but only after
     * initialization has succeeded.
     */
    public static void gravityCustomEvent(String eventName,JSONObject jsonObject){
        if (gravityInitSuccess){
            Logger.e("eventName---"+eventName);
            Logger.e("jsonObject---"+jsonObject.toString());
            GravityEngineHelper.getInstance().track(eventName, jsonObject);
        }
    }

    /**
     * This AdType is the nested enum below, not the Constants.AdType used by uploadAdLog. Each
     * enum is turned into its lowercase name before reaching trackAdShowEvent.
     */
    public static void gravityAdShowEvent(AdUnionType unionType,String adPlatAppId,
                                          String adType, AdType unionAdType,
                                          AdnType adAppName,
                                          float adTotalPrice) {
        if (gravityInitSuccess){
            GravityEngineHelper.getInstance().trackAdShowEvent(
                    unionType.getName(),
                    adPlatAppId,
                    adType,
                    unionAdType.getName(),
                    adAppName.getName(),
                    adTotalPrice
                    );
        }
    }

    /**
     * Lowercase ad format names used only by gravityAdShowEvent.
     */
    public enum AdType {

        REWARD("reward"), BANNER("banner"), NATIVE("native"), INTERSTITIAL("interstitial"), SPLASH("splash");

        public String name;

        AdType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Lowercase ad network names passed to gravityAdShowEvent as adAppName.
     */
    public enum AdnType {
        CSJ("csj"), GDT("gdt"), KS("ks"), MINT("mint"), BAIDU("baidu"), OTHER("other");

        public String name;

        AdnType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Lowercase names of the ad mediation layer passed to gravityAdShowEvent as unionType.
     */
    public enum AdUnionType {
        TOPON("topon"), GROMORE("gromore"), ADMORE("admore"), SELF("self");

        public String name;

        AdUnionType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
