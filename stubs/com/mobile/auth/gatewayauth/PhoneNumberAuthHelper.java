/*
 * Stand-in for the carrier one-key login SDK (a sign-in service no registry serves). getLoginToken
 * shows an auth page, a full-screen Dialog holding the registered XML layout and a one-key login
 * button of its own; the button reports a fresh token (code 600000), which the platform server
 * stand-in turns into a mobile number. Without a ready SIM card it reports a failure instead.
 */
package com.mobile.auth.gatewayauth;

import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PhoneNumberAuthHelper {
    public static final String CODE_START_AUTH_PAGE_SUCCESS = "600001";
    public static final String CODE_SUCCESS = "600000";
    public static final String CODE_NO_SIM = "600007";

    public final Context context;
    public final PnsReporter reporter = new PnsReporter();
    public final List<AuthRegisterXmlConfig> xmlConfigs = new ArrayList<>();
    public TokenResultListener listener;
    public AuthUIControlClickListener uiClickListener;
    public AuthUIConfig uiConfig;
    public String sdkInfo;
    public Dialog authPage;

    private PhoneNumberAuthHelper(Context context, TokenResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(context, listener);
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    /**
     * The key is only stored here. The real SDK needs it to authenticate, but this stub never
     * checks it.
     */
    public void setAuthSDKInfo(String info) {
        sdkInfo = info;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        uiClickListener = listener;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfigs.add(config);
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfigs.clear();
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void removePrivacyRegisterXmlConfig() {
    }

    public void removePrivacyAuthRegisterViewConfig() {
    }

    public void expandAuthPageCheckedScope(boolean expand) {
    }

    public void userControlAuthPageCancel() {
    }

    public void keepAllPageHideNavigationBar() {
    }

    public void hideLoginLoading() {
    }

    /**
     * Answers at once from the SIM state and ignores timeout. The real SDK pre-fetches over the
     * carrier network within that timeout.
     */
    public void accelerateLoginPage(int timeout, PreLoginResultListener preLoginListener) {
        if (simReady()) {
            preLoginListener.onTokenSuccess("stand-in");
        } else {
            preLoginListener.onTokenFailed("stand-in", result(CODE_NO_SIM, "未检测到可用的SIM卡", null));
        }
    }

    /**
     * timeout is ignored and uiConfig is never applied. The page holds only the registered layouts
     * plus a plain button that this stub adds, and its click reports a random UUID as the token
     * instead of a carrier token.
     */
    public void getLoginToken(Context pageContext, int timeout) {
        if (!simReady()) {
            report(false, result(CODE_NO_SIM, "未检测到可用的SIM卡", null));
            return;
        }
        FrameLayout root = new FrameLayout(pageContext);
        for (AuthRegisterXmlConfig config : xmlConfigs) {
            View view = LayoutInflater.from(pageContext).inflate(config.layoutId, root, false);
            root.addView(view);
            config.delegate.attach(view);
        }
        Button loginButton = new Button(pageContext);
        loginButton.setText("本机号码一键登录");
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report(true, result(CODE_SUCCESS, "获取token成功", UUID.randomUUID().toString()));
            }
        });
        root.addView(loginButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        authPage = new Dialog(pageContext, android.R.style.Theme_NoTitleBar_Fullscreen);
        authPage.setContentView(root);
        authPage.show();
        report(true, result(CODE_START_AUTH_PAGE_SUCCESS, "唤起授权页成功", null));
    }

    public void quitLoginPage() {
        if (authPage != null) {
            authPage.dismiss();
            authPage = null;
        }
    }

    private boolean simReady() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    private void report(boolean success, String ret) {
        if (listener == null) {
            return;
        }
        if (success) {
            listener.onTokenSuccess(ret);
        } else {
            listener.onTokenFailed(ret);
        }
    }

    private static String result(String code, String msg, String token) {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("msg", msg);
        json.put("token", token);
        return json.toJSONString();
    }
}
