/*
 * Starts the game. It registers the WeChat app id, runs the SDK consent step with the agreement
 * links and keys, and builds the SDK config and calls init only from the consent callback. Resume
 * and pause are forwarded so the SDK can halt and restart its periodic work along with the
 * Activity.
 */
package com.xg.sldzz;

import android.app.Activity;
import android.os.Bundle;

import com.evsanex.sdk.XgConfig;
import com.evsanex.sdk.XgSdk;
import com.evsanex.sdk.login.result.LoginResult;
import com.evsanex.sdk.login.result.XgInitCallback;
import com.evsanex.sdk.login.result.XgPermissionAuthCallback;
import com.evsanex.sdk.utils.Logger;

/**
 * The game's launcher: registers WeChat, asks for consent, then initialises the SDK.
 */
public class MainActivity extends Activity {

    // The app's settings: placeholders that name nothing real
    public static final String WX_APP_ID = "wx00000000000000aa";
    public static final String USER_AGREEMENT_URL = "https://agreement.invalid/user.html";
    public static final String PRIVACY_POLICY_URL = "https://agreement.invalid/privacy.html";
    public static final String GRAVITY_ACCESS_TOKEN = "gravity-access-token";
    public static final String ONE_KEY_LOGIN_SECRET = "one-key-login-secret";
    public static final String CHANNEL = "official";
    public static final String ALI_APP_ID = "2021000000000000";
    public static final String ALI_SCHEME = "sldzzalipay";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XgSdk.registerWX(this, WX_APP_ID);
        XgSdk.permissionAuthorize(this, USER_AGREEMENT_URL, PRIVACY_POLICY_URL, GRAVITY_ACCESS_TOKEN,
                ONE_KEY_LOGIN_SECRET, new XgPermissionAuthCallback() {
                    @Override
                    public void onSuccess(boolean finish) {
                        // initSdk runs on every consent answer; the finish flag is not read, so
                        // agreeing and disagreeing both lead here.
                        initSdk();
                    }
                });
    }

    private void initSdk() {
        // The orientation is taken from the Activity's configuration at the moment consent is
        // answered.
        XgConfig config = new XgConfig.Builder()
                .packageName(BuildConfig.APPLICATION_ID)
                .packageVersion(BuildConfig.VERSION_NAME)
                .channel(CHANNEL)
                .aliAppId(ALI_APP_ID)
                .aliScheme(ALI_SCHEME)
                .screenOrientation(getResources().getConfiguration().orientation)
                .build();
        XgSdk.init(this, config, new XgInitCallback() {
            @Override
            public void onSuccess(LoginResult loginResult, boolean isFirst) {
                // The ids and isFirst are only logged; nothing else reads the result here.
                Logger.i("init success: uniqueId=" + loginResult.getUniqueId() + " gameUserId="
                        + loginResult.getGameUserId() + " isFirst=" + isFirst);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                Logger.e("init failed: " + errCode + " " + errMsg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded after super. LoginFlowsTest shows that no heartbeat log hits arrive between
        // onPause and onResume.
        XgSdk.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        XgSdk.onPause();
    }
}
