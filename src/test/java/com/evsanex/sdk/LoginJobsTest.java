/*
 * Drives the login dialog against the test server. It covers entering a phone number, requesting
 * an SMS code with its countdown, registering, real-name authentication, and reusing the saved
 * login after the process is reset. Each init result lands in inits as a string of the form "ok
 * <uniqueId> auth=… game=… first=…", and no entry appears until real-name authentication succeeds.
 * Failures are observed through toasts, field contents and the static LoginApi flags canSendSms
 * and cdTimer. The nested SmsProvider serves as the phone's SMS inbox, so the auto-fill path can
 * be fed a message.
 */
package com.evsanex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;

import com.evsanex.sdk.login.LoginApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Init checks, phone login, SMS auto-fill, real-name auth. */
public class LoginJobsTest extends JobTest {

    @Test
    public void phoneLoginThenRealNameFinishesAndIsReusedOnTheNextStart() {
        consentAndInit("");
        assertEquals(View.GONE, visibility(R.id.login_select));
        assertEquals(View.VISIBLE, visibility(R.id.login_phone));

        type(R.id.phone_number, PHONE);
        click(R.id.phone_code_btn);
        // cdTimer becomes non-null only after the code request succeeds. One idle second later,
        // the button label matches 5\d, so the countdown reads somewhere from 50 to 59 seconds.
        waitFor(() -> LoginApi.cdTimer != null);
        idleFor(1);
        assertTrue(text(R.id.phone_code_btn).matches("5\\ds后重试"));
        // The code typed here is the last one the server sent to PHONE, so registration is
        // expected to pass.
        type(R.id.phone_code, server.lastSmsCode(PHONE));
        click(R.id.agree_btn1);
        click(R.id.phone_register);
        waitFor(() -> visibility(R.id.authentication) == View.VISIBLE);
        assertEquals(View.GONE, visibility(R.id.login_phone));
        // Phone registration alone swaps the phone view for the auth view and delivers no init
        // result yet.
        assertTrue(inits.isEmpty());

        realAuth();
        String account = server.account("xg100000").uniqueId;
        // After authentication, the first init result carries the server account's uniqueId with
        // auth=1 and first=true, and the dialog is closed.
        assertEquals("ok " + account + " auth=1 game=null first=true", inits.get(0));
        assertFalse(dialog().isShowing());

        // the next start logs in with the saved login, without a dialog
        resetProcess();
        // The shown-dialog count is taken before the second init, so an unchanged count proves the
        // saved login skipped the dialog while giving the same result.
        int dialogs = ShadowDialog.getShownDialogs().size();
        XgSdk.init(activity, config().build(), initCallback);
        assertEquals("ok " + account + " auth=1 game=null first=true", inits.get(1));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void initStopsOnMissingFieldsAndARepeatOnlyWarns() {
        // An empty channel, a null callback, a null aliScheme and orientation 0 each stop init.
        // None of them sets isInit, shows a dialog or stores a login callback.
        XgSdk.init(activity, config().channel("").build(), initCallback);
        XgSdk.init(activity, config().build(), null);
        XgSdk.init(activity, config().aliScheme(null).build(), initCallback);
        XgSdk.init(activity, config().screenOrientation(0).build(), initCallback);
        assertFalse(XgSdk.isInit.get());
        assertNull(dialog());
        assertNull(LoginApi.loginCallback);

        XgSdk.init(activity, config().build(), initCallback);
        Dialog login = dialog();
        // A repeated valid init while the login dialog is up only shows a toast and keeps the same
        // dialog instance.
        XgSdk.init(activity, config().build(), initCallback);
        assertEquals("请绑定游戏id", ShadowToast.getTextOfLatestToast());
        assertEquals(login, dialog());
    }

    @Test
    public void getCodeAndLoginErrors() throws Exception {
        consentAndInit("");
        // A seven-digit number is rejected before any request: the toast appears at once and
        // canSendSms stays true.
        type(R.id.phone_number, "1380013");
        click(R.id.phone_code_btn);
        assertTrue(ShadowToast.showedToast("请输入正确的手机号"));
        assertTrue(LoginApi.canSendSms);

        // With the server stopped, canSendSms turns false while the request is pending and comes
        // back true after the network-failure toast. No countdown is started.
        server.stop();
        type(R.id.phone_number, PHONE);
        click(R.id.phone_code_btn);
        assertFalse(LoginApi.canSendSms);
        waitFor(() -> LoginApi.canSendSms);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络请求失败"));
        assertNull(LoginApi.cdTimer);

        startPlatform();
        consentAndInit("");
        type(R.id.phone_number, PHONE);
        click(R.id.phone_code_btn);
        waitFor(() -> LoginApi.cdTimer != null);
        // Picks whichever of 000000 and 111111 differs from the real code, so the code is wrong on
        // every run.
        type(R.id.phone_code, "000000".equals(server.lastSmsCode(PHONE)) ? "111111" : "000000");
        click(R.id.agree_btn1);
        click(R.id.phone_register);
        waitForToast("验证码错误");
        // A wrong code empties the code field and produces no init result.
        assertEquals("", text(R.id.phone_code));
        assertTrue(inits.isEmpty());
    }

    @Test
    public void realNameAuthRefusesEmptyAndInvalidIdCards() {
        consentAndInit("");
        phoneLogin(PHONE);
        // Empty name and ID fields give a toast straight away, without waiting.
        click(R.id.auth_btn);
        assertTrue(ShadowToast.showedToast("姓名或身份证号不能为空"));
        type(R.id.user_name, "张三");
        // This 18-character ID is refused with a toast, the auth view stays visible, and no init
        // result is delivered.
        type(R.id.id_card, "110101199002300017");
        click(R.id.auth_btn);
        waitForToast("姓名或身份证号不正确");
        assertEquals(View.VISIBLE, visibility(R.id.authentication));
        assertTrue(inits.isEmpty());
    }

    /** Plays the phone's SMS provider. */
    public static class SmsProvider extends ContentProvider {
        /**
         * Static so the test can add rows after Robolectric creates the provider; onCreate resets
         * it to an empty cursor with the four columns an SMS row uses.
         */
        static MatrixCursor inbox;

        @Override
        public boolean onCreate() {
            inbox = new MatrixCursor(new String[]{"_id", "address", "read", "body"});
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query returns the same cursor, whatever the uri, projection or selection.
            return inbox;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void anSmsWithACodeFillsTheCodeField() {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        consentAndInit("");
        SmsProvider.inbox.addRow(new Object[]{7, "106900", 0, "【游戏】验证码 482913，5分钟内有效"});
        activity.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
        waitFor(() -> "482913".equals(text(R.id.phone_code)));
    }
}
