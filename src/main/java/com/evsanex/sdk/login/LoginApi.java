/*
 * Runs the SDK's account flow. loginInit reads the saved login record and either reports the
 * stored user to the game at once or opens the login dialog or the one-key fusion page. Dialog
 * clicks call the request methods, and each one posts form data to loginUrl plus an endpoint with
 * a new platformHandler and a Constants.MsgWhat tag. platformHandler parses the JSON reply and, by
 * tag, saves the result in LoginData, moves the dialog to its next page, or calls handleLoginInfo
 * to fire the init callback. All state sits in static fields shared by these steps, so loginInit
 * must run first to set loginActivity and loginCallback; getOpenid is a separate entry that
 * exchanges a "wx" or "dy" code.
 */
package com.evsanex.sdk.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.OpenAuthTask;
import com.bytedance.ttgame.tob.optional.union.api.account.UserInfoResult;
import com.evsanex.sdk.GravityEngineHelper;
import com.evsanex.sdk.R;
import com.evsanex.sdk.XgSdk;
import com.evsanex.sdk.common.Constants;
import com.evsanex.sdk.login.result.LoginResult;
import com.evsanex.sdk.login.result.UnionLoginResult;
import com.evsanex.sdk.login.result.XgInitCallback;
import com.evsanex.sdk.login.result.XgLoginCallback;
import com.evsanex.sdk.login.result.XgLogoutCallback;
import com.evsanex.sdk.login.result.XgSwitchCallback;
import com.evsanex.sdk.utils.Logger;
import com.evsanex.sdk.utils.Request;
import com.evsanex.sdk.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * @desc :登录注册本地API
 */

public class LoginApi {

    /**
     * Set by loginInit and reused everywhere after: it inflates the dialog, opens links, hosts the
     * Alipay task and is the context for LoginData saves in the handler.
     */
    public static Activity loginActivity;
    /**
     * handleLoginInfo and initFail report through this callback and do nothing when it is null.
     */
    public static XgInitCallback loginCallback;
    public static XgLogoutCallback logoutCallback;
    /**
     * Replaced on every loginDialog(int) call; the handler drives whichever dialog was created
     * last through showBindPhone, showAuthentication and phoneCodeClean.
     */
    public static LoginDialog loginDialog = null;
    /**
     * Non-null only while the 60-second resend countdown runs; phoneCodeCD creates it only when it
     * is null, and stopCdTimer clears it.
     */
    public static CountDownTimer cdTimer = null;
    /**
     * Guards against overlapping SMS requests. The click handler clears it before sendSms, and it
     * becomes true again on an invalid number, on a failed server reply, or when stopCdTimer ends
     * the countdown; a successful send leaves it false for the whole countdown.
     */
    public static boolean canSendSms = true;
    /**
     * Agreement checkbox state: 0 is unchecked and 1 is checked. It is static, so it carries over
     * to later dialogs in the same process.
     */
    public static int agreeFlag = 0;
    /**
     * Points at the resend button of the most recently inflated dialog, because the countdown
     * writes its text here.
     */
    public static TextView phoneCodeBtn;
    //登录后参数
    public static String gravityUniqueId = "";
    /**
     * Passed to GravityEngineHelper.initGravityEngineSDK in handleLoginInfo; nothing in this class
     * assigns it.
     */
    public static String gravityAccessToken = "";
    //通联登录参数
    public static XgLoginCallback unionLoginCallback;
    /**
     * Set together with unionLoginCallback by getOpenid; the GET_OPENID case passes whichever one
     * matches the "login" or "switch" tag.
     */
    public static XgSwitchCallback unionSwitchCallback;

    /**
     * Every request appends its endpoint path directly to this base, so it has to end with a
     * slash.
     */
    public static String loginUrl = "https://sdk-user.example/play-platform/";
    /**
     * When this is empty the agreement links do nothing, whereas an empty privacyLink falls back
     * to a built-in page.
     */
    public static String userAgreeLink = "";
    public static String privacyLink = "";

    /**
     * 账号登录初始化
     * @param activity  activity上下文
     * @param initCallback   初始化结果回调
     */
    public static void loginInit(Activity activity, XgInitCallback initCallback){
        // Kept in statics because the dialog, the handler and the Alipay task reach them later
        // without parameters.
        loginActivity = activity;
        loginCallback = initCallback;
        // The returned value is not kept; only the "loginSuccessData" record read on the next line
        // drives the decision.
        LoginData.getInstance().getLocalLoginData(activity, "loginRequestData");
        LoginData savedLoginData = LoginData.getInstance().getLocalLoginData(activity, "loginSuccessData");
        // The case is picked from the saved record. 0 means a uniqueId exists and authType is not
        // 0, so the user is reported at once. 1 means there is no uniqueId and no login type
        // (selection page). 2 means a login type is saved but there is no uniqueId (phone code
        // page). 3 means a uniqueId exists with authType 0 (real-name page). Example: uniqueId
        // "u1" with authType 0 gives 3.
        int loginType = 0;
        if (Utils.isEmpty(savedLoginData.getUniqueId())){
            if (Utils.isEmpty(savedLoginData.getLoginType())){
                loginType = 1;
            }else{
                loginType = 2;
            }
        }
        else if (!Utils.isEmpty(savedLoginData.getUniqueId()) && savedLoginData.getAuthType() == 0) {
            loginType = 3;
        }

        if (loginType == 0){
            handleLoginInfo();
        }else{
            // The one-key fusion page is used only when a secret is configured and the case is 1
            // or 2. Case 3 always needs the dialog, because the account already exists and only
            // needs identity verification.
            if(Utils.isEmpty(FusionApi.oneKeyLoginSecret) || loginType == 3){//一键登录的密钥
                loginDialog(loginType);
            }else {
                FusionApi.openFusion(activity);
            }
        }
    }

    /**
     * 弹出登录界面
     * @param dialogCase 1:登录选择框, 2:手机号验证码登录, 3:用户实名认证
     */
    public static void loginDialog(int dialogCase){

        // A new view and dialog are built on every call, so phoneCodeBtn and the listener's
        // captured views always belong to the dialog being shown.
        Activity activity = loginActivity;
        View loginView = activity.getLayoutInflater().inflate(R.layout.dialog_sdk_login, null);

        ImageView agreeIcon = loginView.findViewById(R.id.agree_icon);
        ImageView agreeIcon1 = loginView.findViewById(R.id.agree_icon1);
        ImageView agreeIcon2 = loginView.findViewById(R.id.agree_icon2);
        View agreeTip = loginView.findViewById(R.id.agree_tip);
        View agreeTip1 = loginView.findViewById(R.id.agree_tip1);
        View agreeTip2 = loginView.findViewById(R.id.agree_tip2);
        View loginSelect = loginView.findViewById(R.id.login_select);
        View loginPhone = loginView.findViewById(R.id.login_phone);
        EditText phoneNum = loginView.findViewById(R.id.phone_number);
        EditText phoneCode = loginView.findViewById(R.id.phone_code);
        phoneCodeBtn  = loginView.findViewById(R.id.phone_code_btn);
        EditText userName = loginView.findViewById(R.id.user_name);
        EditText idCard = loginView.findViewById(R.id.id_card);
        //如果要对事件进行拦截，请设置下面的 onItemClickListener
        loginDialog = new LoginDialog(loginActivity, loginView, new int[]{
                R.id.apple_login, R.id.apple_login1,
                R.id.phone_login, R.id.dy_login, R.id.dy_login1,
                R.id.wx_login, R.id.wx_login1, R.id.agree_btn, R.id.agree_btn1,
                R.id.agree_btn2, R.id.privacy_link, R.id.privacy_link1, R.id.privacy_link2,
                R.id.agree_link, R.id.agree_link1, R.id.agree_link2, R.id.phone_register,
                R.id.phone_code_btn, R.id.auth_btn, R.id.ali_auth_btn} );
        // The dialog is shown before the click listener is attached; clicks are handled only once
        // setOnItemClickListener below has run.
        loginDialog.dialogShow(dialogCase);

        loginDialog.setOnItemClickListener(new LoginDialog.OnItemClickListener() {
            @Override
            public void onItemClick(LoginDialog loginDialog, View v) {
                // While the agreement is unchecked, the login and auth buttons only reveal the tip
                // on their own page and return. Unsuffixed ids belong to the selection page, the
                // "1" ids to the phone page, and the "2" ids to the auth page.
                int viewId = v.getId();
                if ((viewId == R.id.apple_login || viewId == R.id.apple_login1
                        || viewId == R.id.dy_login || viewId == R.id.dy_login1
                        || viewId == R.id.wx_login || viewId == R.id.wx_login1
                        || viewId == R.id.phone_register || viewId == R.id.auth_btn || viewId == R.id.ali_auth_btn)
                        && agreeFlag == 0){
                    if (viewId == R.id.apple_login || viewId == R.id.dy_login || viewId == R.id.wx_login){
                        agreeTip.setVisibility(View.VISIBLE);
                        return;
                    }else if(viewId == R.id.apple_login1 || viewId == R.id.dy_login1 || viewId == R.id.wx_login1){
                        agreeTip1.setVisibility(View.VISIBLE);
                        return;
                    }else if (viewId == R.id.phone_register){
                        View hide = loginDialog.findViewById(R.id.phone_hide);
                        // phone_register is gated only while phone_hide is visible. In bind-phone
                        // mode that view is gone, and the click passes through without the
                        // agreement.
                        if (hide.getVisibility() != View.GONE){
                            agreeTip1.setVisibility(View.VISIBLE);
                            return;
                        }
                    }else if (viewId == R.id.auth_btn || viewId == R.id.ali_auth_btn){
                        agreeTip2.setVisibility(View.VISIBLE);
                        return;
                    }
                }

                if (viewId == R.id.apple_login || viewId == R.id.apple_login1){
                    Utils.toast("功能暂未开放");
                }else if(viewId == R.id.dy_login || viewId == R.id.dy_login1){
                    Utils.toast("功能暂未开放");
                }else if(viewId == R.id.wx_login || viewId == R.id.wx_login1){
                    //微信登录按钮不做处理
                }else if(viewId == R.id.phone_login){
                    loginSelect.setVisibility(View.GONE);
                    loginPhone.setVisibility(View.VISIBLE);
                }else if(viewId == R.id.phone_code_btn){
                    Logger.e("canSendSms---"+LoginApi.canSendSms);
                    // The flag is cleared before the request, so repeated taps while a request is
                    // pending send nothing more.
                    if (LoginApi.canSendSms){
                        LoginApi.canSendSms = false;
                        sendSms(phoneNum.getText().toString());
                    }
                }else if(viewId == R.id.phone_register){
                    View hide = loginDialog.findViewById(R.id.phone_hide);
                    // Bind-phone mode applies when an earlier third-party login left a threeId and
                    // phone_hide is hidden. Otherwise the same button does a plain phone login.
                    if (!Utils.isEmpty(LoginData.getInstance().getThreeId()) && hide.getVisibility() == View.GONE){
                        bindPhone(phoneNum.getText().toString(), phoneCode.getText().toString());
                    }else{
                        login(phoneNum.getText().toString(), phoneCode.getText().toString(), "phone", "");
                    }
                }else if(viewId == R.id.auth_btn){
                    realAuth(userName.getText().toString(), idCard.getText().toString());
                }else if(viewId == R.id.ali_auth_btn){
                    aliRealAuth(userName.getText().toString(), idCard.getText().toString());
                }else if(viewId == R.id.agree_btn || viewId == R.id.agree_btn1 || viewId == R.id.agree_btn2){
                    // The toggle updates all three icons so each page shows the same state; the
                    // tips are hidden only when switching to checked.
                    if (agreeFlag == 0){
                        agreeFlag = 1;
                        agreeIcon.setImageDrawable(activity.getResources().getDrawable(R.mipmap.icon_decide));
                        agreeIcon1.setImageDrawable(activity.getResources().getDrawable(R.mipmap.icon_decide));
                        agreeIcon2.setImageDrawable(activity.getResources().getDrawable(R.mipmap.icon_decide));
                        agreeTip.setVisibility(View.INVISIBLE);
                        agreeTip1.setVisibility(View.INVISIBLE);
                        agreeTip2.setVisibility(View.INVISIBLE);
                    }else{
                        agreeFlag = 0;
                        agreeIcon.setImageDrawable(activity.getResources().getDrawable(R.mipmap.nodecide_bg));
                        agreeIcon1.setImageDrawable(activity.getResources().getDrawable(R.mipmap.nodecide_bg));
                        agreeIcon2.setImageDrawable(activity.getResources().getDrawable(R.mipmap.nodecide_bg));
                    }
                }else if(viewId == R.id.privacy_link || viewId == R.id.privacy_link1 || viewId == R.id.privacy_link2){
                    // Falls back to a built-in privacy page when no link is configured.
                    String link = Utils.isEmpty(privacyLink) ? "https://h5.sdk.example/secret/index.html" : privacyLink;
                    Utils.openUrl(activity, link);
                }else if(viewId == R.id.agree_link || viewId == R.id.agree_link1 || viewId == R.id.agree_link2){
                    if (!Utils.isEmpty(userAgreeLink)) {
                        Utils.openUrl(activity, userAgreeLink);
                    }
                }
            }
        });
    }

    /**
     * 获取验证码
     * @param phoneNum 手机号
     */
    public static void sendSms(String phoneNum){
        // Only the length is checked, for example 11 digits. The flag has to be reset here because
        // the click handler already cleared it.
        if (phoneNum.length() != 11){
            Utils.toast("请输入正确的手机号");
            canSendSms = true;
            return;
        }
        HashMap<String, String> data = new HashMap<>();
        data.put("game_appid", XgSdk.config.getGameAppId());
        data.put("phone", phoneNum);
        // The reply reaches platformHandler tagged SEND_SMS. Success starts the countdown, and
        // failure sets canSendSms back to true.
        Request.https(loginUrl + "sms/sendSms", "post", data, new platformHandler(), Constants.MsgWhat.SEND_SMS, null, null);

    }

    /**
     * 为验证码添加倒计时
     */
    public static void phoneCodeCD(){
        // Only one countdown runs at a time; a second successful send while it is running leaves
        // the existing timer untouched.
        if (cdTimer == null) {
            cdTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long l) {
                    // Remaining milliseconds are truncated to whole seconds, for example 59980 ms
                    // shows "59s后重试".
                    phoneCodeBtn.setText(l / 1000 + "s后重试");
                }
                @Override
                public void onFinish() {
                    // Going through stopCdTimer also sets canSendSms back, so the button works
                    // again once the text resets.
                    stopCdTimer();
                    phoneCodeBtn.setText("获取验证码");
                }
            }.start();
        }
    }

    /**
     * 终止验证码的倒计时
     */
    public static void stopCdTimer(){
        // Repeated calls are harmless. Nulling the field lets the next phoneCodeCD create a fresh
        // timer.
        if (cdTimer != null) {
            cdTimer.cancel();
            cdTimer = null;
            canSendSms = true;
        }
    }

    /**
     * 发起登录请求
     * @param login_value 登录的手机号，微信或抖音openid
     * @param phone_code   手机验证码
     * @param login_type   登录方式：phone,wx,fusion
     */
    public static void login(String login_value, String phone_code, String login_type, String unionid) {
        // Validation depends on the type: "phone" needs both values and an 11-character number,
        // and "wx" needs a value. "fusion" and any other type pass through unchecked.
        if ("phone".equals(login_type)){
            if(Utils.isEmpty(login_value) || Utils.isEmpty(phone_code) ){
                Utils.toast("手机号或验证码不能为空");
                return;
            }
            if (login_value.length() != 11){
                Utils.toast("请输入正确的手机号");
                return;
            }
        }else if("wx".equals(login_type)){
            if(Utils.isEmpty(login_value)){
                return;
            }
        }

        // This object is not sent as form data. It travels as the extra string and comes back to
        // the handler, which reads loginType from it, copies phoneNum and threeId into the saved
        // result, and on Code 1 stores it as "loginRequestData".
        JSONObject reqData = new JSONObject();
        reqData.put("loginType", login_type);
        if("phone".equals(login_type)) {
            reqData.put("phoneNum", login_value);
        }else if("fusion".equals(login_type)){
            // One-key login yields a mobile number, so it is stored under phoneNum just like a
            // phone login.
            reqData.put("phoneNum", login_value);
        } else {
            reqData.put("threeId", login_value);//微信和抖音的openid
            reqData.put("unionid", unionid);
        }
        //临时存储gravityUniqueId
        gravityUniqueId = login_value;
        Utils.setLocalLoginData(loginActivity,"gravityUniqueId",gravityUniqueId);
        String extra = reqData.toString();
        HashMap<String, String> data = new HashMap<>();
        data.put("game_appid", XgSdk.config.getGameAppId());
        // This holds the phone number for "phone" and "fusion", or the openid for third-party
        // types.
        data.put("unique_id", login_value);//手机号或唯一id
        data.put("code", phone_code);
        data.put("login_type", login_type);
        data.put("unionid", unionid);
        Request.https(loginUrl + "user/Login", "post", data, new platformHandler(), Constants.MsgWhat.LOGIN, extra, null);
    }

    /**
     * 云厂商认证网关获取的手机号登录
     * @param fusionAuthToken 云厂商给的token
     */
    public static void verifyTokenForPhone(String fusionAuthToken) {
        // The handler reads Data.GetMobileResultDTO.Mobile from the reply and continues with
        // login(mobile, "", "fusion", "").
        HashMap<String, String> data = new HashMap<>();
        data.put("game_appid", XgSdk.config.getGameAppId());
        data.put("fusion_auth_token", fusionAuthToken);//临时token，服务器拿这个token解出真正的手机号
        Request.https(loginUrl + "fusionauth/VerifyWithFusionAuthTokenForPhone", "post", data, new platformHandler(), Constants.MsgWhat.VERIFY_TOKEN_FOR_PHONE, null, null);
    }

    /**
     * 绑定手机号
     * @param phone  手机号
     * @param code  手机验证码
     */
    public static void bindPhone(String phone, String code){
        if(Utils.isEmpty(phone) || Utils.isEmpty(code)){
            Utils.toast("手机号或验证码不能为空");
            return;
        }
        if (phone.length() != 11){
            Utils.toast("请输入正确的手机号");
            return;
        }
        // The login type comes from the singleton. "fusion" is sent as "phone", and aliAuth,
        // realAuth and bindGameUserId apply the same mapping.
        String login_type = LoginData.getInstance().getLoginType();
        HashMap<String, String> data = new HashMap<>();
        data.put("game_appid", XgSdk.config.getGameAppId());
        // The account is identified by the saved third-party threeId, not by the phone being
        // bound.
        data.put("unique_id", LoginData.getInstance().getThreeId()); //获取之前保存在本地的抖音或微信的值
        data.put("phone", phone);
        data.put("code", code);
        data.put("login_type", "fusion".equals(login_type) ? "phone" : login_type);
        Request.https(loginUrl + "user/bindPhone", "post", data, new platformHandler(), Constants.MsgWhat.BIND_PHONE, null, null);
    }

    /**
     * 打印支付宝返回结果，并取出其中的auth_code
     * @param code  结果码
     * @param msg  结果信息
     * @param bundle  结果数据
     */
    public static String bundleToString(int code, String msg, Bundle bundle) {
        // Returns "" when the bundle is null or has no "auth_code" key, and aliAuth treats that as
        // failure.
        String authCode = "";
        if (bundle == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if ("auth_code".equals(key)) {
                // Only the auth code is masked in the log; every other value is printed as it is.
                // Example: a bundle holding auth_code=X and k=v logs "auth_code=>***" and "k=>v"
                // and returns X.
                authCode = bundle.get(key).toString();
                sb.append(key).append("=>").append("***").append("\n");
            } else {
                sb.append(key).append("=>").append(bundle.get(key)).append("\n");
            }
        }
        Logger.e(String.format("支付宝结果码: %s\n结果信息: %s\n结果数据: %s", code, msg, sb.toString()));
        return authCode;
    }

    /**
     * 获取支付宝认证需要的authcode
     * @param userName
     * @param idCard
     */
    public static void getAliAuthCode(String userName, String idCard) {
        // The OAuth URL carries the configured Ali app id and the id_verify scope.
        HashMap<String, String> params = new HashMap<>();
        params.put("url", "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK" +
                "&app_id=" + XgSdk.config.getAliAppId() +
                "&scope=id_verify" +
                "&state=init");

        final String appScheme = XgSdk.config.getAliScheme();
        // The weak reference keeps the pending callback from holding the activity. If the activity
        // is gone when the result arrives, the result is dropped and no verification request is
        // sent.
        final WeakReference<Activity> ctxRef = new WeakReference<>(loginActivity);
        final OpenAuthTask task = new OpenAuthTask(loginActivity);
        task.execute(appScheme, OpenAuthTask.BizType.AccountAuth, params,
                new OpenAuthTask.Callback() {
                    @Override
                    public void onResult(int code, String msg, Bundle bundle) {
                        final Activity activity = ctxRef.get();
                        if (activity != null) {
                            // An empty auth code makes aliAuth toast a failure instead of posting.
                            String authCode = bundleToString(code, msg, bundle);
                            aliAuth(userName, idCard,authCode);
                        }
                    }
                },
                true);
    }

    /**
     * 获取到支付宝认证的authcode后，发起支付宝认证
     * @param userName  姓名
     * @param idCard  身份证号
     * @param authCode  支付宝认证需要的authcode
     */
    public static void aliAuth(String userName, String idCard, String authCode) {
        if (Utils.isEmpty(authCode)){
            Utils.toast("支付宝认证失败");
            return;
        }
        String login_type = LoginData.getInstance().getLoginType();
        HashMap<String, String> data = new HashMap<>();
        data.put("game_appid", XgSdk.config.getGameAppId());
        // The uniqueId is chosen by LoginData.getUniqueIdByLoginType, which realAuth and
        // bindGameUserId share.
        data.put("unique_id", LoginData.getInstance().getUniqueIdByLoginType());
        data.put("user_name", userName);
        data.put("idcard", idCard);
        data.put("login_type", "fusion".equals(login_type) ? "phone" : login_type);
        data.put("auth_code", authCode);
        // On success, ALI_REAL_AUTH saves the reply and switches the dialog to the authentication
        // result page.
        Request.https(loginUrl + "aliPay/consult", "post", data, new platformHandler(), Constants.MsgWhat.ALI_REAL_AUTH, null, null);
    }

    /**
     * 阿里支付宝认证
     * @param userName  姓名
     * @param idCard   身份证号
     */
    public static void aliRealAuth(String userName, String idCard) {
        // The fields are checked before launching Alipay; the server request happens only later,
        // in aliAuth, once the auth code returns.
        if(Utils.isEmpty(userName) || Utils.isEmpty(idCard)){
            Utils.toast("姓名或身份证号不能为空");
            return;
        }

        getAliAuthCode(userName, idCard);
    }

    /**
     * 实名认证
     * @param userName  姓名
     * @param idCard   身份证号
     */
    public static void realAuth(String userName, String idCard){
        if(Utils.isEmpty(userName) || Utils.isEmpty(idCard)){
            Utils.toast("姓名或身份证号不能为空");
            return;
        }
        String login_type = LoginData.getInstance().getLoginType();
        HashMap<String, String> data = new HashMap<>();
        data.put("game_appid", XgSdk.config.getGameAppId());
        data.put("unique_id", LoginData.getInstance().getUniqueIdByLoginType());
        data.put("user_name", userName);
        data.put("idcard", idCard);
        data.put("login_type", "fusion".equals(login_type) ? "phone" : login_type);
        // On success, REAL_AUTH saves the reply and shows the authentication page for the returned
        // auth_type.
        Request.https(loginUrl + "auth/realAuth", "post", data, new platformHandler(), Constants.MsgWhat.REAL_AUTH, null, null);
    }

    /**
     * 绑定游戏id
     * @param gameUserId
     */
    public static void bindGameUserId(String gameUserId){
        // The empty check runs before any request, so an empty id only shows a toast.
        if(Utils.isEmpty(gameUserId)){
            Utils.toast("游戏id不能为空");
            return;
        }
        String login_type = LoginData.getInstance().getLoginType();
        HashMap<String, String> data = new HashMap<>();
        data.put("game_appid", XgSdk.config.getGameAppId());
        data.put("unique_id", LoginData.getInstance().getUniqueIdByLoginType());
        data.put("game_userid", gameUserId);
        data.put("login_type", "fusion".equals(login_type) ? "phone" : login_type);
        // On success, BIND_GAME_ID saves the reply and calls handleLoginInfo, which now finds a
        // game user id and starts the reporting steps.
        Request.https(loginUrl + "user/Binding", "post", data, new platformHandler(), Constants.MsgWhat.BIND_GAME_ID, null, null);
    }

    /**
     * 把登录信息全部返回给游戏客户端
     */
    public static void handleLoginInfo(){
        // hasInit is set even when no game user id is bound yet.
        XgSdk.hasInit = true;
        LoginData loginData = LoginData.getInstance();
        // With no game user id, analytics and the init upload are skipped, but the callback below
        // still fires.
        if(Utils.isEmpty(loginData.getGameUserId())){
            //游戏id为空，需要先绑定一个游戏id
            Logger.e("XgSdk 需要绑定游戏id");
        }else{
            Logger.i("XgSdk init success");
            //初始化GravityEngine
            GravityEngineHelper.initGravityEngineSDK(gravityAccessToken, XgSdk.appContext.getApplicationContext(), false);
            //延迟上报初始化
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    XgSdk.uploadInit(LoginData.getInstance().getGameUserId());
                }
            }, 4000);
        }
        if (loginCallback != null) {
            LoginResult data = new LoginResult();
            data.setAuthType(loginData.getAuthType());
            data.setIsAdult(loginData.getIsAdult());
            data.setSex(loginData.getSex());
            data.setAge(loginData.getAge());
            data.setUniqueId(loginData.getUniqueId());
            // The platform id in the config is set to the uniqueId every time the result is
            // reported.
            XgSdk.config.setPlatform_id(loginData.getUniqueId());
            data.setGameUserId(loginData.getGameUserId());
            data.setCreateTime(loginData.getCreateTime());//账号创建时间
            data.setUnionid(loginData.getUnionid());
            // The second argument is true when no game user id is bound, telling the game it must
            // call bindGameUserId.
            loginCallback.onSuccess(data, Utils.isEmpty(loginData.getGameUserId()));
        }
    }

    /**
     * 初始化失败
     */
    public static void initFail(int msg, String error){
        // Does nothing when loginInit never set a callback.
        if (loginCallback != null) {
            loginCallback.onFailed(msg, error);
        }
    }

    /**
     * 游戏退出登录账号
     */
    public static void logout(Activity activity, XgLogoutCallback callback){
        logoutCallback = callback;
        // Any exception while clearing the data or resetting the flags is reported as onFailed(1,
        // "logout error"). Because onSuccess is inside the try, an exception thrown from it also
        // leads to onFailed.
        try {
            LoginData.cleanLoginData(activity);
            XgSdk.isInit.set(false);
            XgSdk.hasInit = false;
            XgSdk.isOnline = false;
            logoutCallback.onSuccess();
        } catch (Exception e) {
            logoutCallback.onFailed(1,"logout error");
        }
    }

    /**
     * The private constructor means only LoginApi creates these, one per request. The no-argument
     * Handler constructor binds each instance to the looper of the thread that makes the request.
     */
    public static class platformHandler extends Handler {
        private platformHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // what is null for unknown values. The failure branch runs before the null check, so
            // failures are still toasted.
            Constants.MsgWhat what = Constants.getWhatByValue(msg.what);
            Bundle bundle = msg.getData();
            //请求返回数据
            JSONObject requestData = JSONObject.parseObject(bundle.getString("result"));
            //请求携带的额外数据
            String extra = bundle.getString("extra");

            int resultCode = requestData.getIntValue("Code");

            // A non-zero Code is a failure: the tag-specific cleanup runs, then the server's Msg
            // is toasted with any "fail：" prefix removed.
            if (resultCode != 0){
                if (what == Constants.MsgWhat.SEND_SMS){
                    LoginApi.canSendSms = true;
                }
                else if (what == Constants.MsgWhat.LOGIN){
                    // Code 1 means the account exists under another login type. The request is
                    // saved as "loginRequestData" so the bind-phone step can use it. A fusion
                    // login has no dialog, so it only toasts and returns, without the Msg toast.
                    if (resultCode == 1){
                        //账号已存在，但登录类型不一样
                        if (extra != null) {
                            JSONObject reqData = JSONObject.parseObject(extra);
                            LoginData.getInstance().setReqData(reqData,loginActivity,"loginRequestData");
                            if ("fusion".equals(reqData.getString("loginType"))){
                                Logger.e(requestData.getString("Msg"));
                                Utils.toast("登录失败，请选择其他方式登录");
                                return;
                            }
                        }
                        loginDialog.showBindPhone();
                    }
                    else if (loginDialog != null){
                        //清除登录时的验证码输入（一键登录没有登录弹窗）
                        loginDialog.phoneCodeClean();
                    }
                }
                else if (what == Constants.MsgWhat.BIND_PHONE){
                    loginDialog.phoneCodeClean();
                }
                Utils.toast(requestData.getString("Msg").replace("fail：",""));
                return;
            }

            // A successful reply with an unknown tag is ignored.
            if (what == null){
                return;
            }

            // On success, every case reads its payload from the "Data" object.
            JSONObject resData = requestData.getJSONObject("Data");
            switch (what){
                case SEND_SMS:
                    //验证码发送成功
                    Utils.toast("短信发送成功");
                    phoneCodeCD();
                    break;
                case LOGIN:
                    //登录成功
                    Utils.toast("登录成功");
                    // login() always sends an extra string. Only one of phoneNum or threeId is
                    // present in it, so the other is copied as null.
                    if (extra != null) {
                        JSONObject reqData = JSONObject.parseObject(extra);
                        String loginType = reqData.getString("loginType");
                        int authType = resData.getIntValue("auth_type");
                        resData.put("phoneNum", reqData.getString("phoneNum"));
                        resData.put("threeId", reqData.getString("threeId"));
                        resData.put("loginType", loginType);
                        LoginData.getInstance().setResData(resData,loginActivity,"loginSuccessData");

                        // After a one-key login there is no dialog to advance: an unverified
                        // account (auth_type 0) opens the real-name dialog, and any other value
                        // reports straight to the game.
                        if("fusion".equals(loginType)){//一键登录成功后,关闭授权页
                            FusionApi.closeFusion();
                            if (authType == 0){//未认证
                                loginDialog(3);
                            }
                            else{
                                handleLoginInfo();
                            }
                        }
                        else {
                            //展示已认证还是未认证页
                            loginDialog.showAuthentication(authType);
                        }
                    }
                    break;
                // The ALI_REAL_AUTH, REAL_AUTH and BIND_PHONE cases each save the reply as
                // "loginSuccessData" and let the existing dialog show the page for the returned
                // auth_type.
                case ALI_REAL_AUTH:
                    //支付宝认证成功
                    Utils.toast("支付宝认证成功");
                    LoginData.getInstance().setResData(resData, loginActivity,"loginSuccessData");
                    //展示已认证还是未认证页
                    loginDialog.showAuthentication(resData.getIntValue("auth_type"));
                    break;
                case REAL_AUTH:
                    //实名认证成功
                    Utils.toast("实名认证成功");
                    LoginData.getInstance().setResData(resData,loginActivity,"loginSuccessData");
                    //展示已认证还是未认证页
                    loginDialog.showAuthentication(resData.getIntValue("auth_type"));
                    break;
                case BIND_PHONE:
                    //手机号绑定成功
                    Utils.toast("手机号绑定成功");
                    LoginData.getInstance().setResData(resData,loginActivity,"loginSuccessData");
                    //展示已认证还是未认证页
                    loginDialog.showAuthentication(resData.getIntValue("auth_type"));
                    break;
                case BIND_GAME_ID:
                    //游戏id绑定成功
                    Utils.toast("游戏id绑定成功");
                    LoginData.getInstance().setResData(resData,loginActivity,"loginSuccessData");
                    handleLoginInfo();
                    break;
                case VERIFY_TOKEN_FOR_PHONE:
                    //一键登录
                    JSONObject result = resData.getJSONObject("GetMobileResultDTO");
                    String mobile = result.getString("Mobile");
                    if (Utils.isEmpty(mobile)){
                        Utils.toast("一键登录失败，请选择其他方式登录");
                    }else{
                        login(mobile, "", "fusion", "");
                    }
                    break;
                case GET_OPENID:
                    // The extra string comes from getOpenid. For "dy" the reply's open_id,
                    // age_type (parsed as an int) and the nickname and avatar carried in extra
                    // fill a UnionLoginResult. It then goes to UnionModelApi.realNameVerify with
                    // the login or switch callback. Without either tag, only the ids are set.
                    if (extra != null) {//如果传入了登录方式json
                        JSONObject reqData = JSONObject.parseObject(extra);
                        if ("dy".equals(reqData.getString("type"))) {
                            //抖音获取到openid
                            XgSdk.config.setPlatform_id(resData.getString("open_id"));

                            UnionLoginResult loginResult = new UnionLoginResult();
                            loginResult.setOpen_id(resData.getString("open_id"));
                            loginResult.setNickName(reqData.getString("nickName")); //设置昵称
                            loginResult.setAvatarUrl(reqData.getString("avatarUrl")); //设置头像
                            loginResult.setAgeType(Integer.parseInt(resData.getString("age_type"))); //设置年龄段

                            gravityUniqueId = resData.getString("open_id");
                            Logger.e("getOpenid.gravityUniqueId---"+gravityUniqueId);

                            if ("login".equals(reqData.getString("loginType"))) {
                                Utils.toast("登录成功");
                                UnionModelApi.realNameVerify(loginResult, unionLoginCallback, null);
                            } else if ("switch".equals(reqData.getString("loginType"))) {
                                Utils.toast("切换账号成功");
                                UnionModelApi.realNameVerify(loginResult, null, unionSwitchCallback);
                            }
                        } else if ("wx".equals(reqData.getString("type"))) {
                            //微信获取到openid
                            login(resData.getString("open_id"), "" , "wx", resData.getString("unionid"));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 接入抖音或微信登录
     * @param type wx,dy
     */
    public static void getOpenid(String type, String code, UserInfoResult userInfo, XgLoginCallback loginCallback, XgSwitchCallback switchCallback){
        // These are stored in statics because the GET_OPENID handler case reads them when the
        // reply arrives.
        unionLoginCallback = loginCallback;
        unionSwitchCallback = switchCallback;
        JSONObject extra = new JSONObject();
        // Exactly one non-null callback decides "login" or "switch". If both or neither are given,
        // no loginType is added, and the "dy" reply is then not passed on to realNameVerify.
        if (loginCallback != null && switchCallback == null) {
            //登录
            extra.put("loginType", "login");
        } else if (loginCallback == null && switchCallback != null) {
            //切换
            extra.put("loginType", "switch");
        }
        String api = "";
        HashMap<String, String> data = new HashMap<>();
        data.put("game_appid", XgSdk.config.getGameAppId());
        if ("wx".equals(type)) {
            api = "wx/getOpenId";
            data.put("code", code);
            extra.put("type", type);
        } else if ("dy".equals(type)) {
            api = "douyin/getOpenId";
            data.put("douyin_appid", XgSdk.config.getUnionAppId());
            // For "dy" the incoming code is sent as an access token along with the configured
            // union app id.
            data.put("access_token", code);
            extra.put("type", type);
            // Nickname and avatar are read from userInfo only for "dy". They ride in extra, so the
            // handler can add them to the result without another request.
            extra.put("nickName", userInfo.data.getExtraData().getNickname()); //设置昵称
            extra.put("avatarUrl", userInfo.data.getExtraData().getAvatarUrl()); //设置头像
        }
        // Both types share the GET_OPENID tag; the "type" field in extra lets the handler tell
        // them apart.
        Request.https(loginUrl + api, "post", data, new platformHandler(), Constants.MsgWhat.GET_OPENID, extra.toString(), null);
    }
}
