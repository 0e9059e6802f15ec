/*
 * Drives whole login journeys through the dialogs the SDK opens, using the JobTest helpers and the
 * platform server. The journeys are Alipay real-name auth, binding a phone to a saved or
 * server-requested third-party id, the agreement checkbox and its links, and binding a game user
 * id with the log reports it starts. They also cover logout, and one-key login with its refusal
 * and fallback paths. Tests assert on toasts, view visibility, LoginData and the server's account
 * records.
 */
package com.evsanex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ImageView;

import com.alipay.sdk.app.OpenAuthTask;
import com.evsanex.sdk.login.LoginApi;
import com.evsanex.sdk.login.LoginData;
import com.evsanex.sdk.login.LoginDialog;
import com.evsanex.sdk.login.result.XgLogoutCallback;
import com.evsanex.sdk.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/** Alipay auth, bind phone, one-key login, agreement gate, bind game user id, logout. */
public class LoginFlowsTest extends JobTest {

    /**
     * Clicks ali_auth_btn. The real auth task, started at once after boot, takes itself for a
     * repeat and answers code 5000 with no bundle; its callback is kept to play the Alipay app.
     */
    private OpenAuthTask.Callback alipayAuth() throws Exception {
        type(R.id.user_name, "张三");
        type(R.id.id_card, "110101199003070017");
        click(R.id.ali_auth_btn);
        // Reads the main looper's pending messages through the queue's private head and each
        // message's next link, before anything idles the looper and runs them.
        Field next = Message.class.getDeclaredField("next");
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        next.setAccessible(true);
        head.setAccessible(true);
        for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
            // getFields sees only public fields; messages without a Runnable are skipped.
            for (Field task : m.getCallback() == null ? new Field[0] : m.getCallback().getClass().getFields()) {
                if (task.getType() == OpenAuthTask.class) {
                    return ((OpenAuthTask) task.get(m.getCallback())).c;
                }
            }
        }
        // Reached when no queued Runnable holds an OpenAuthTask, for example if the looper has
        // already run it.
        throw new AssertionError("no answer of the Alipay auth task queued");
    }

    @Test
    public void alipayAuthWithAnAuthCodeFinishesAndWithoutOneFails() throws Exception {
        consentAndInit("");
        phoneLogin(PHONE);
        OpenAuthTask.Callback alipay = alipayAuth();
        // The answer already queued carries no bundle, so the first attempt fails and init has not
        // reported yet.
        waitForToast("支付宝认证失败");
        assertTrue(inits.isEmpty());

        Bundle granted = new Bundle();
        granted.putString("auth_code", "ali-auth-code");
        // A second answer with an auth_code completes the auth; the init callback then reports
        // auth=1 and the dialog closes.
        alipay.onResult(9000, "ok", granted);
        waitForToast("支付宝认证成功");
        assertTrue(inits.get(0).contains(" auth=1 "));
        assertFalse(dialog().isShowing());
    }

    @Test
    public void savedThirdPartyRequestOpensBindPhoneAndBindsTheId() {
        // A stored third-party login request makes init open the bind-phone page, which hides
        // phone_hide.
        Utils.setLocalLoginData(activity, "loginRequestData", "{\"loginType\":\"wx\",\"threeId\":\"wx-open-id\"}");
        consentAndInit("");
        assertEquals(View.GONE, visibility(R.id.phone_hide));
        type(R.id.phone_number, PHONE);
        click(R.id.phone_code_btn);
        waitFor(() -> server.lastSmsCode(PHONE) != null);
        type(R.id.phone_code, server.lastSmsCode(PHONE));
        click(R.id.phone_register);
        waitForToast("手机号绑定成功");
        assertEquals(View.VISIBLE, visibility(R.id.authentication));

        // the bound WeChat id now logs in to the phone's account
        LoginApi.login("wx-open-id", "", "wx", "");
        waitForToast("登录成功");
        assertEquals(server.account("xg100000").uniqueId, LoginData.getInstance().getUniqueId());
    }

    @Test
    public void aWechatLoginTheServerAsksToBindShowsTheBindPhonePage() {
        consentAndInit("");
        LoginApi.getOpenid("wx", "wx-code", null, null, null);
        waitFor(() -> visibility(R.id.phone_hide) == View.GONE);
        // The third id stored in LoginData is expected to be "wx" followed by the hex hashCode of
        // the code passed in.
        assertEquals("wx" + Integer.toHexString("wx-code".hashCode()), LoginData.getInstance().getThreeId());
    }

    @Test
    public void agreementGatesTheButtonsAndLinksOpenTheirPages() {
        consentAndInit("");
        // Without the agreement ticked, both buttons only reveal their tip and nothing shows a
        // toast.
        click(R.id.phone_register);
        assertEquals(View.VISIBLE, visibility(R.id.agree_tip1));
        click(R.id.auth_btn);
        assertEquals(View.VISIBLE, visibility(R.id.agree_tip2));
        assertNull(ShadowToast.getTextOfLatestToast());

        // One tick on the phone page marks all three agreement icons, so the pages share a single
        // agreed state.
        click(R.id.agree_btn1);
        for (int icon : new int[]{R.id.agree_icon, R.id.agree_icon1, R.id.agree_icon2}) {
            ImageView view = dialog().findViewById(icon);
            assertEquals(R.mipmap.icon_decide, shadowOf(view.getDrawable()).getCreatedFromResId());
        }
        assertEquals(View.INVISIBLE, visibility(R.id.agree_tip1));

        click(R.id.privacy_link1);
        assertEquals("https://privacy.invalid/", shadowOf(activity).getNextStartedActivity().getDataString());
        click(R.id.agree_link);
        assertEquals("https://agreement.invalid/", shadowOf(activity).getNextStartedActivity().getDataString());
        // With the configured links cleared, privacy_link2 falls back to a fixed page and
        // agree_link2 opens nothing.
        LoginApi.privacyLink = "";
        LoginApi.userAgreeLink = "";
        click(R.id.privacy_link2);
        assertEquals("https://h5.sdk.example/secret/index.html", shadowOf(activity).getNextStartedActivity().getDataString());
        click(R.id.agree_link2);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Logs in a verified account and binds a game user id. */
    private void loginAndBind() {
        consentAndInit("");
        phoneLogin(PHONE);
        realAuth();
        XgSdk.bindGameUserId("g-42");
        waitForToast("游戏id绑定成功");
    }

    @Test
    public void bindingAGameUserIdStartsTheInitReportAndHeartbeat() throws Exception {
        loginAndBind();
        assertEquals("g-42", server.account("xg100000").gameUserId);
        // Binding reports init a second time, now carrying the game id and first=false.
        assertTrue(inits.get(1).endsWith(" game=g-42 first=false"));
        // The init log goes out only after a delay, so the looper clock is moved 4 s before
        // waiting for it.
        idleFor(4);
        waitFor(() -> server.logHits().size() == 1);
        Map<String, String> init = server.logHits().get(0);
        assertEquals("init", init.get("logstore"));
        assertEquals("g-42", init.get("u"));
        // The device id is built from build fields only, so its MD5 is the same on every call on
        // this device.
        assertEquals(Utils.md5(Utils.getUniquePsuedoID()), init.get("i"));
        assertEquals("com.xg.sldzz", init.get("p"));
        assertEquals("1.6.6", init.get("v"));
        assertEquals("official", init.get("c"));
        assertEquals("0", init.get("o"));
        // Utils.isNewUser gives 1 because the account was created today.
        assertEquals("1", init.get("new"));
        assertTrue(XgSdk.gravityInitSuccess);

        // Ten more seconds bring one heartbeat hit with k set to "o".
        idleFor(10);
        waitFor(() -> server.logHits().size() == 2);
        assertEquals("o", server.logHits().get(1).get("k"));
        // While paused, ten seconds add no hit; after resume, the next ten seconds add exactly
        // one.
        XgSdk.onPause();
        idleFor(10);
        XgSdk.onResume();
        idleFor(10);
        waitFor(() -> server.logHits().size() >= 3);
        // A short real wait lets any late extra hit arrive before the exact count is checked.
        Thread.sleep(200);
        List<Map<String, String>> hits = server.logHits();
        assertEquals(3, hits.size());
        assertEquals("o", hits.get(2).get("k"));
    }

    @Test
    public void logoutClearsTheLoginAndTheNextInitAsksAgain() {
        // calls counts a success as 1 and a failure as 100, so one number shows which callback ran
        // and how often.
        int[] calls = {0};
        XgLogoutCallback logout = new XgLogoutCallback() {
            @Override
            public void onSuccess() {
                calls[0]++;
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                calls[0] += 100;
            }
        };
        // Logging out with nobody logged in calls neither callback.
        XgSdk.logout(activity, logout);
        assertEquals(0, calls[0]);

        loginAndBind();
        XgSdk.logout(activity, logout);
        assertEquals(1, calls[0]);
        // The saved login is cleared, so the next init, with consent already stored, opens a fresh
        // showing dialog.
        assertEquals("", Utils.getLocalLoginData(activity, "loginSuccessData"));
        Dialog before = dialog();
        consentAndInit("");
        assertTrue(dialog() != before && dialog().isShowing());
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly; returns null when
     * none matches. Used to find a button by its label.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void oneKeyLoginTurnsTheTokenIntoAFusionLogin() {
        consentAndInit("one-key-secret");
        Dialog page = dialog();
        assertNotNull(page.findViewById(R.id.other_login));
        withText(page.getWindow().getDecorView(), "本机号码一键登录").performClick();
        // The login dialog opens once the fusion login answers; by then the one-key page is
        // dismissed and the real-name page is shown.
        waitFor(() -> dialog() instanceof LoginDialog);
        assertFalse(page.isShowing());
        assertEquals(View.VISIBLE, visibility(R.id.authentication));
        assertEquals("fusion", LoginData.getInstance().getLoginType());
        assertEquals(server.account("xg100000").phone, LoginData.getInstance().getPhoneNum());
    }

    @Test
    public void aOneKeyLoginTheServerRefusesShowsItsMessage() {
        // Replaces the server's login endpoint for this test only, answering HTTP 200 with Code 2.
        server.server.createContext("/play-platform/user/Login", exchange -> {
            byte[] refused = "{\"Code\":2,\"Msg\":\"fail：账号已封禁\",\"Data\":{}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, refused.length);
            exchange.getResponseBody().write(refused);
            exchange.close();
        });
        consentAndInit("one-key-secret");
        withText(dialog().getWindow().getDecorView(), "本机号码一键登录").performClick();
        // The toast shows only the part of Msg after the "fail：" prefix.
        waitForToast("账号已封禁");
        // A refused one-key login leaves no login dialog.
        assertNull(LoginApi.loginDialog);
    }

    @Test
    public void otherLoginAndADeviceWithoutSimOpenTheLoginDialog() {
        consentAndInit("one-key-secret");
        Dialog page = dialog();
        // other_login dismisses the one-key page and opens the phone login page.
        page.findViewById(R.id.other_login).performClick();
        assertFalse(page.isShowing());
        assertEquals(View.VISIBLE, visibility(R.id.login_phone));

        // Only the statics are reset; the server, the Activity and the stored preferences stay, so
        // consent is already given.
        resetProcess();
        // With no SIM, init skips the one-key page and goes straight to the login dialog.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        Dialog before = dialog();
        consentAndInit("one-key-secret");
        assertTrue(dialog() != before && dialog() instanceof LoginDialog);
        assertEquals(View.VISIBLE, visibility(R.id.login_phone));
    }
}
