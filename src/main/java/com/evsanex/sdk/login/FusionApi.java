/*
 * Drives one-key phone-number login through the gateway auth library's PhoneNumberAuthHelper.
 * initFusionSdk must run first: it builds the shared token listener, obtains the helper singleton,
 * sets the secret and pre-fetches the number. openFusion then registers UI click handling, applies
 * setAuthUIConfig and requests a login token, which loads the auth page. A 600000 token goes to
 * LoginApi.verifyTokenForPhone. A failure code other than 700000, or a tap on the other-login
 * view, falls back to LoginApi.loginDialog(1). All state lives in static fields, so calling
 * closeFusion or openFusion before initFusionSdk throws a NullPointerException.
 */
package com.evsanex.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.evsanex.sdk.R;
import com.evsanex.sdk.XgSdk;
import com.evsanex.sdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 融合登录sdk
 */
public class FusionApi {

    /**
     * Set once in initFusionSdk and used by every other method here.
     */
    public static PhoneNumberAuthHelper mPhoneNumberAuthHelper;
    public static TokenResultListener mTokenResultListener;
    /**
     * Read only by setAuthSDKInfo during init, so it must be assigned before initFusionSdk runs. A
     * later change is not applied unless init runs again.
     */
    public static String oneKeyLoginSecret = "";

    public static void closeFusion() {
        // Also called by the other-login button just before it opens the fallback dialog.
        mPhoneNumberAuthHelper.hideLoginLoading();

        //退出授权页
        mPhoneNumberAuthHelper.quitLoginPage();

        //不再处理回调内容
        mPhoneNumberAuthHelper.setAuthListener(null);
    }

    public static void initFusionSdk(Context context) {

        mTokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenFailed(String s) {
                // Hiding the loading view, quitting the page and detaching the listener sit
                // outside the try, so they happen even when the payload cannot be parsed.
                Logger.e("initFusionSdk.onTokenFailed：" + s);
                mPhoneNumberAuthHelper.hideLoginLoading();   //隐藏登录等待框
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    // For code 700000 the page just closes; any other code also opens the login
                    // method dialog. If parsing throws, no dialog is shown.
                    if (!"700000".equals(tokenRet.getCode())) {
                        //登录方式选择弹窗
                        LoginApi.loginDialog(1);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mPhoneNumberAuthHelper.quitLoginPage();
                //不再需要处理回调内容，做如下设置
                mPhoneNumberAuthHelper.setAuthListener(null);

            }

            @Override
            public void onTokenSuccess(String s) {
                Logger.e("initFusionSdk.onTokenSuccess：" + s);
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    // The two codes are checked independently. 600001 is only logged, and only
                    // 600000 carries a token onward. Nothing in this success handler quits the
                    // page.
                    if ("600001".equals(tokenRet.getCode())) {
                        Logger.i("一键登录拉起成功：" + s);
                    }
                    if ("600000".equals(tokenRet.getCode())) {
                        Logger.i("获取token成功：" + s);
                        //发起后台验证手机号
                        LoginApi.verifyTokenForPhone(tokenRet.getToken());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        /*使用SDK提供的单例获取登录的实例*/
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(context, mTokenResultListener);


        //关闭SDK日志
        mPhoneNumberAuthHelper.getReporter().setLoggerEnable(false);

        //设置秘钥
        mPhoneNumberAuthHelper.setAuthSDKInfo(oneKeyLoginSecret);

        //加速授权页的弹起
        mPhoneNumberAuthHelper.accelerateLoginPage(5000, new PreLoginResultListener() {
            // Both pre-fetch outcomes are only logged; neither changes any state here. The 5000
            // passed above is the pre-fetch timeout in milliseconds.
            @Override
            public void onTokenFailed(String vendor, String ret) {
                //预取号失败
                Logger.i("预取号失败：" + vendor + ", " + ret);

            }

            @Override
            public void onTokenSuccess(String s) {
                //预取号成功
                Logger.i("预取号成功：" + s);

            }
        });

    }

    /**
     * Requires initFusionSdk to have run. Each call re-registers the click listener and rebuilds
     * the UI config before it requests the token with a 5000 ms timeout.
     */
    public static void openFusion(final Activity activity) {

        //扩大授权页的授权按钮下面checkbox的可点击范围
        mPhoneNumberAuthHelper.expandAuthPageCheckedScope(true);

        //授权页的返回事件由调用方处理
        mPhoneNumberAuthHelper.userControlAuthPageCancel();

        //全程隐藏navcontroller
        mPhoneNumberAuthHelper.keepAllPageHideNavigationBar();

        mPhoneNumberAuthHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonObj) {
                JSONObject jsonObject;
                try {
                    // An empty payload leaves jsonObject null, while malformed JSON yields an
                    // empty object whose optString returns an empty string.
                    if (!TextUtils.isEmpty(jsonObj)) {
                        jsonObject = new JSONObject(jsonObj);
                    } else {
                        jsonObject = null;
                    }
                } catch (JSONException exception) {
                    jsonObject = new JSONObject();
                }
                // Every case only logs; none of these codes changes login state.
                switch (code) {
                    case "700001": // 点击切换按钮
                        Logger.e("点击了授权页默认切换其他登录方式");
                        break;
                    case "700004": //隐私条款协议点击事件
                        Logger.e("点击协议，name: " + jsonObject.optString("name") + ", url: " + jsonObject.optString("url"));
                        break;
                    case "700010": // 唤起授权页返回按钮点击事件
                        Logger.e("用户调用左上角返回按钮");
                        break;
                    case "700011": //用户调用物理返回键返回
                        Logger.e("用户调用物理返回键返回");
                        break;
                    default:
                        break;
                }

            }
        });

        //设置授权页配置
        setAuthUIConfig();

        // 调用一键登录接口，加载授权页面
        mPhoneNumberAuthHelper.getLoginToken(activity, 5000);


    }

    public static void setAuthUIConfig() {
        //设置授权界面之前先清除XML布局设置和自定义控件
        mPhoneNumberAuthHelper.removeAuthRegisterXmlConfig();
        // Clearing before adding keeps repeated openFusion calls from stacking extra layouts on
        // the page.
        mPhoneNumberAuthHelper.removeAuthRegisterViewConfig();

        //设置隐私协议弹窗界面之前先清除XML布局设置和自定义控件
        mPhoneNumberAuthHelper.removePrivacyRegisterXmlConfig();
        mPhoneNumberAuthHelper.removePrivacyAuthRegisterViewConfig();

        mPhoneNumberAuthHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.fusion_login, new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        // The fusion_login layout must contain other_login. Tapping it closes this
                        // page and then opens the login method dialog.
                        findViewById(R.id.other_login).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closeFusion();
                                //登录方式选择弹窗
                                LoginApi.loginDialog(1);
                            }
                        });
                    }
                })
                .build());


        //屏幕方向
        boolean isPortrait = XgSdk.config.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT;

        //图片缩放比例
        double scale = isPortrait ? 1 : 0.85;

        // Sizes go through scale: portrait keeps them, and landscape multiplies by 0.85 and
        // truncates. For example, the button width 250 becomes (int) 212.5 = 212, and the 13 dp
        // slogan becomes (int) 11.05 = 11. Offsets are not scaled but are replaced for landscape
        // below.
        AuthUIConfig.Builder builder = new AuthUIConfig.Builder()


                //自定义状态栏颜色
                .setStatusBarColor(0x4b4b4b)

                //隐藏导航栏
                .setNavHidden(true)

                //隐藏状态栏
                .setStatusBarHidden(true)

                //产品名称字号
                .setSloganTextSizeDp((int) (13 * scale))

                //产品名称文字相对于屏幕Y轴偏移
                .setSloganOffsetY(75)

                //手机号码偏移y
                .setNumFieldOffsetY(30)

                //手机号码字号
                .setNumberSizeDp((int) (30 * scale))

                //一键登录宽度
                .setLogBtnWidth((int) (250 * scale))

                //一键登录高度
                .setLogBtnHeight((int) (43 * scale))

                //一键登录使用图片
                .setLogBtnBackgroundPath("button_login_corners")

                //一键登录相对于屏幕Y轴偏移
                .setLogBtnOffsetY(110)

                //一键登录文字内容大小
                .setLogBtnTextSizeDp((int) (18 * scale))


                //协议一自定义名称、URL
                .setAppPrivacyOne("用户协议", "https://privacy.example/secret/index.html")

                //协议二自定义协议名称、URL
                .setAppPrivacyTwo("隐私政策", "https://privacy.example/secret/index.html")

                //协议普通文字颜色、协议名称颜色
                .setAppPrivacyColor(0xff7D7C7C, 0xff5998C2)

                //协议文字字号
                .setPrivacyTextSizeDp(12)

                //协议文字相对于屏幕Y轴偏移
                .setPrivacyOffsetY(220)

                //设置勾选框默认状态
                .setPrivacyState(false)

                //协议checkbox所在位置,与隐私条款向对齐
                .setProtocolGravity(Gravity.LEFT)

                //协议checkbox未勾选时显示的图片
                .setUncheckedImgPath("nodecide_bg")

                //当协议checkbox选择的情况下显示的图片
                .setCheckedImgPath("icon_decide")

                //未勾选协议时点击登录按钮显示toast
                .setLogBtnToastHidden(false)

                //协议栏显示下划线
                .protocolNameUseUnderLine(true)

                .setSwitchAccHidden(true)
                .setAuthPageActIn("fusion_auth_page", "fusion_auth_page")
                .setAuthPageActOut("fusion_auth_page", "fusion_auth_page")
                .setPageBackgroundPath("pannel_bg_01")
                .setDialogWidth((int) (340 * scale))
                .setDialogHeight((int) (365 * scale))
                .setDialogAlpha(0.7f)
                .setProtocolAction("com.xg.protocol")
                .setPackageName("com.xg.sdktest")
                .setPrivacyAlertIsNeedShow(false);


        // The later setter calls override the portrait offsets chosen above. Privacy text also
        // drops from 12 to 9 dp.
        if (!isPortrait) {
            builder.setSloganOffsetY(50);
            builder.setNumFieldOffsetY(15);
            builder.setLogBtnOffsetY(80);
            builder.setPrivacyOffsetY(173);
            builder.setPrivacyTextSizeDp(9);

        }

        // Applies the built config, including any landscape overrides, to the auth page that
        // getLoginToken opens.
        mPhoneNumberAuthHelper.setAuthUIConfig(builder.create());


    }
}
