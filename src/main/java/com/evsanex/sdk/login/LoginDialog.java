/*
 * Shows a full-screen dialog built from a caller-supplied view. The dialog switches between its
 * login, bind-phone and real-name sections. Clicks on the listed view ids go to one
 * OnItemClickListener, and codes found in incoming SMS are written into the phone code field. The
 * caller sets needView through dialogShow before the first show, because onCreate reads it once to
 * pick the starting section: 2 opens bind-phone, 3 opens real-name, and other values keep phone
 * login. onCreate registers an SmsContent observer, and onStop unregisters it, stops LoginApi's
 * countdown and reports init failure if XgSdk.hasInit is still false.
 */
package com.evsanex.sdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsanex.sdk.R;
import com.evsanex.sdk.XgSdk;

/**
 * 登录 / 绑定手机 / 实名认证弹窗
 */
public class LoginDialog extends Dialog implements View.OnClickListener, SmsContent.SmsGetListener {
    public View view;
    public Context context;
    /**
     * Ids looked up in the content view whose clicks are routed to listener; onCreate calls
     * setOnClickListener on each lookup result directly, so every id must exist in that view.
     */
    public int[] clickIds;
    /**
     * Set through setOnItemClickListener before any routed view can be clicked, because onClick
     * calls it unconditionally.
     */
    public OnItemClickListener listener;
    public SmsContent smsContent;
    /**
     * Starting section code, read only inside onCreate, which runs once per dialog instance.
     */
    public int needView;
    public TextView phoneCode;

    public LoginDialog(Activity context, View view, int[] clickIds) {
        super(context, R.style.dialog_full);
        this.context = context;
        this.view = view;
        this.clickIds = clickIds;
    }

    public void closeDialog() {
        this.dismiss();
    }

    /**
     * The field is stored even when the dialog is already showing, but only the first creation
     * acts on it.
     */
    public void dialogShow(int needView) {
        this.needView = needView;
        if (!this.isShowing()) {
            this.show();
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog itself is passed so the listener can call showBindPhone, showAuthentication
        // or closeDialog on it.
        listener.onItemClick(this, v);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (view != null) {
            this.setContentView(view);
        }
        // The dialog fills the screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Taps outside the content do not dismiss the dialog.
        setCanceledOnTouchOutside(false);

        if (clickIds != null) {
            for (int i = 0; i < clickIds.length; i++) {
                this.findViewById(clickIds[i]).setOnClickListener(this);
            }
        }

        ImageView agreeIcon = findViewById(R.id.agree_icon);
        // Each creation starts with the agreement unticked: the icon shows the undecided drawable
        // and LoginApi.agreeFlag is reset to 0 to match.
        agreeIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.nodecide_bg));
        LoginApi.agreeFlag = 0;

        // Assigned before the SMS observer is registered below, so onGetSms finds it set.
        phoneCode = findViewById(R.id.phone_code);

        // 注册短信观察者
        smsContent = new SmsContent(context, new Handler(), this);
        // With notifyForDescendants set to true, changes under child URIs such as the inbox also
        // reach the observer.
        context.getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, smsContent);

        TextView tv = findViewById(R.id.auth_rich_text);
        String authText = "<font color='#303030'>您的游戏账户需要进行实名注册，按照文化部" + "</font>" + "<font color='#dc414f'>《网络文化管理暂行规定》《网络游戏管理暂行办法》" + "</font>" +
                "<font color='#303030'>的有关要求及您个人权益保障，网络游戏用户需要使用有效身份证进行实名注册，确保安全登录游戏。" + "</font>";
        // Html.fromHtml applies the font colours, so the two regulation titles stand out from the
        // surrounding text.
        tv.setText(Html.fromHtml(authText));

        // checkThirdLogin returns false, so this branch always runs: the selection and third-party
        // areas are hidden and phone login is shown.
        if (!checkThirdLogin()) {
            findViewById(R.id.login_select).setVisibility(View.GONE);
            findViewById(R.id.login_phone).setVisibility(View.VISIBLE);
            findViewById(R.id.third_hide).setVisibility(View.GONE);
        }

        // Runs after the branch above, so the bind-phone or real-name section replaces the phone
        // login section it just showed.
        if (needView == 2) {
            showBindPhone();
        } else if (needView == 3) {
            showAuthentication(0);
        }
    }

    // 获取短信代码回调
    @Override
    public void onGetSms(String number) {
        // SmsContent calls this from onChange, which runs on the Handler created in onCreate, so
        // the text is set on that thread.
        phoneCode.setText(number);
    }

    @Override
    public void onStop() {
        super.onStop();
        // 清理监听与定时器
        context.getContentResolver().unregisterContentObserver(smsContent);
        LoginApi.stopCdTimer();
        // 如果初始化未完成 回调初始化失败
        if (!XgSdk.hasInit) {
            XgSdk.isInit.set(false);
            LoginApi.initFail(1, "XgSdk init fail");
        }
    }

    // 自定义点击事件监听接口
    public interface OnItemClickListener {
        void onItemClick(LoginDialog dialog, View v);
    }

    //清空手机验证码框
    public void phoneCodeClean() {
        // Looks up the same view as phoneCode, this time typed as an EditText.
        EditText pc = findViewById(R.id.phone_code);
        pc.setText("");
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    // type为0时显示实名认证页面，否则处理登录信息并关闭弹窗
    public void showAuthentication(int type) {
        // Any non-zero type hands off to LoginApi.handleLoginInfo and then dismisses, which runs
        // the onStop cleanup.
        if (type == 0) {
            View login_select = findViewById(R.id.login_select);
            View login_phone = findViewById(R.id.login_phone);
            View authentication = findViewById(R.id.authentication);

            login_select.setVisibility(View.GONE);
            login_phone.setVisibility(View.GONE);
            authentication.setVisibility(View.VISIBLE);
        } else {
            LoginApi.handleLoginInfo();
            closeDialog();
        }
    }

    public void showBindPhone() {
        View login_select = findViewById(R.id.login_select);
        View login_phone = findViewById(R.id.login_phone);
        View authentication = findViewById(R.id.authentication);
        View phoneHide = findViewById(R.id.phone_hide);

        login_select.setVisibility(View.GONE);
        login_phone.setVisibility(View.VISIBLE);
        authentication.setVisibility(View.GONE);
        // phone_hide is hidden only on the bind-phone path.
        phoneHide.setVisibility(View.GONE);
    }

    //检查接入sdk的第三方登录情况
    private boolean checkThirdLogin() {
        return false;
    }
}
