/*
 * Base for SDK flow tests. Before each test it clears the SDK statics, starts the platform server,
 * points the SDK at it and builds a fresh Activity; after each test it stops the server. Init
 * results are collected as strings in inits. The helpers drive whichever dialog was created last,
 * so each step acts on the page the SDK just opened. Requests answer on worker threads and their
 * replies queue on the main looper, which Robolectric runs only when told, hence waitFor and
 * idleFor.
 */
package com.evsanex.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import cn.gravity.android.GravityEngineSDK;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.evsanex.sdk.auth.AuthDialog;
import com.evsanex.sdk.common.Constants;
import com.evsanex.sdk.login.FusionApi;
import com.evsanex.sdk.login.LoginApi;
import com.evsanex.sdk.login.LoginData;
import com.evsanex.sdk.login.UnionModelApi;
import com.evsanex.sdk.login.result.LoginResult;
import com.evsanex.sdk.login.result.XgInitCallback;
import com.evsanex.sdk.login.result.XgLoginCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import platform.PlatformServer;

/**
 * A game Activity under Robolectric with the SDK pointed at the platform stand-in, which runs
 * in-process. The SDK keeps its state in statics, so each test starts from a fresh process state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    public static final String PHONE = "13800138000";

    protected PlatformServer server;
    protected Activity activity;
    protected final List<String> inits = new ArrayList<>();
    protected final XgInitCallback initCallback = new XgInitCallback() {
        @Override
        public void onSuccess(LoginResult result, boolean isFirst) {
            // One string per init answer, such as "ok <uniqueId> auth=1 game=g-42 first=false", so
            // tests can match parts with contains or endsWith.
            inits.add(result == null ? "ok null first=" + isFirst : "ok " + result.getUniqueId() + " auth=" + result.getAuthType() + " game=" + result.getGameUserId() + " first=" + isFirst);
        }

        @Override
        public void onFailed(int errCode, String errMsg) {
            inits.add("failed " + errCode + " " + errMsg);
        }
    };

    @Before
    public void startPlatform() throws Exception {
        ShadowLog.stream = System.out;
        // The reset runs first so that nothing pointSdk sets afterwards is undone by it.
        resetProcess();
        server = PlatformServer.start(0);
        server.pointSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopPlatform() {
        server.stop();
    }

    /** The statics a new app process would start with. */
    public static void resetProcess() {
        XgSdk.instance = null;
        XgSdk.appContext = null;
        XgSdk.config = null;
        XgSdk.api = null;
        XgSdk.isInit.set(false);
        XgSdk.hasInit = false;
        XgSdk.delayAdMap.clear();
        XgSdk.delayEvent.clear();
        XgSdk.isOnline = true;
        XgSdk.isUnionMode = false;
        XgSdk.unionInitCallback = null;
        XgSdk.onlineHandler = null;
        XgSdk.gravityInitSuccess = false;
        LoginApi.loginCallback = null;
        LoginApi.loginDialog = null;
        LoginApi.cdTimer = null;
        LoginApi.canSendSms = true;
        LoginApi.gravityUniqueId = "";
        LoginApi.gravityAccessToken = "";
        LoginApi.userAgreeLink = "";
        LoginApi.privacyLink = "";
        LoginData.loginData = null;
        FusionApi.oneKeyLoginSecret = "";
        XgPay.mWebView = null;
        XgPay.otherType = 30;
        // Chained assignment: DEFAULT_PAY_TYPE is set to the WeChat type first, then payType takes
        // the same value.
        XgPay.payType = XgPay.DEFAULT_PAY_TYPE = XgPay.PAY_TYPE_WECHAT;
        XgPay.checkOrderParam.clear();
        UnionModelApi.payCallback = null;
        GravityEngineHelper.mInstance = null;
        GravityEngineConstants.ACCESS_TOKEN = "";
        GravityEngineSDK.events.clear();
        GBCommonSDK.approvePayments(false);
        GBCommonSDK.cancelRealNameVerify(false);
        Constants.WX_APP_ID = "";
    }

    /** Runs the main looper until the condition holds; requests answer on worker threads. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time because worker threads run in real time, while the main
        // looper only moves when it is idled.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs every message already queued on the main looper, such as Handler answers sent
            // by Request workers, before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // Gives worker threads real time to progress before the next round.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached in 10 s");
    }

    public static void idleFor(int seconds) {
        // Advances the looper's clock and runs the tasks due within that span, so delayed work
        // fires without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    public static void waitForToast(String text) {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    public static Dialog dialog() {
        // The latest dialog created, which may already be dismissed; callers check isShowing where
        // that matters.
        return ShadowDialog.getLatestDialog();
    }

    public static void click(int id) {
        dialog().findViewById(id).performClick();
    }

    public static void type(int id, String text) {
        ((TextView) dialog().findViewById(id)).setText(text);
    }

    public static String text(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    public static int visibility(int id) {
        return dialog().findViewById(id).getVisibility();
    }

    public XgConfig.Builder config() {
        return new XgConfig.Builder().packageName("com.xg.sldzz").packageVersion("1.6.6").channel("official")
                .aliAppId("2021000000000000").aliScheme("sldzzalipay").screenOrientation(1);
    }

    /** Consent already given, then init in own-account mode. */
    public void consentAndInit(String oneKeySecret) {
        // When consent is already stored, no consent dialog is created and the latest dialog may
        // be an older page, so agree is clicked only on a showing AuthDialog.
        XgSdk.permissionAuthorize(activity, "https://agreement.invalid/", "https://privacy.invalid/", "ge-token", oneKeySecret, finish -> { });
        if (dialog() instanceof AuthDialog && dialog().isShowing()) {
            click(R.id.auth_agree);
        }
        XgSdk.init(activity, config().build(), initCallback);
    }

    /** Consent already given, then init in union mode and log in through the union SDK. */
    public void unionLogin(XgLoginCallback login) {
        startUnionLogin(login);
        waitFor(() -> XgSdk.hasInit);
    }

    /** The union login of unionLogin, without waiting for it to finish. */
    public void startUnionLogin(XgLoginCallback login) {
        XgSdk.permissionAuthorize(activity, "", "", "ge-token", "", finish -> { });
        // Clicked without a check: fresh statics and preferences are assumed, so the consent
        // dialog is the newest one.
        click(R.id.auth_agree);
        XgSdk.init(activity, config().unionMode(0).unionAppId("union-app").build(), initCallback);
        XgSdk.login(activity, login);
    }

    /** On the phone page: get a code, tick the agreement and log in. */
    public void phoneLogin(String phone) {
        type(R.id.phone_number, phone);
        click(R.id.phone_code_btn);
        // Waits both for the server to hold a code for this phone and for LoginApi.cdTimer to be
        // set, so the code request has come back before the code is typed.
        waitFor(() -> server.lastSmsCode(phone) != null && LoginApi.cdTimer != null);
        type(R.id.phone_code, server.lastSmsCode(phone));
        // Without this tick, phone_register only shows agree_tip1, as
        // agreementGatesTheButtonsAndLinksOpenTheirPages checks.
        click(R.id.agree_btn1);
        click(R.id.phone_register);
        waitForToast("登录成功");
    }

    /** Real-name verification with a valid adult id card on the auth page. */
    public void realAuth() {
        type(R.id.user_name, "张三");
        type(R.id.id_card, "110101199003070017");
        click(R.id.auth_btn);
        waitForToast("实名认证成功");
    }
}
