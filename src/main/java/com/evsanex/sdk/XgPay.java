/*
 * Runs the payment flow against the pay server and the WeChat SDK. newPay asks the server which
 * payment mode is enabled, and getPayType then hands the order to PayApi or shows payDialog.
 * internalPay checks and fills the order parameters, pay posts the order to an endpoint chosen by
 * payType, and orderResult starts the matching payment: UnionModelApi, a WeChat mini program,
 * native WeChat pay or an H5 page in an in-app WebView. checkOrder later asks for the order status
 * and checkOrderResult passes it to the stored Handler. All state is static: pay and newPay store
 * the activity, handler and callback, and orderResult fills checkOrderParam, which checkOrder and
 * checkOrderResult read, so orderResult must run before checkOrder.
 */
package com.evsanex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.evsanex.sdk.common.Constants;
import com.evsanex.sdk.login.LoginData;
import com.evsanex.sdk.login.UnionModelApi;
import com.evsanex.sdk.login.result.XgPayCallback;
import com.evsanex.sdk.pay.H5PayWebview;
import com.evsanex.sdk.pay.PayApi;
import com.evsanex.sdk.pay.PayBottomDialog;
import com.evsanex.sdk.utils.Logger;
import com.evsanex.sdk.utils.Request;
import com.evsanex.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field and method is static, so two payments running at once share and overwrite the same
 * activity, handler, callback and order map.
 */
public class XgPay {

    public static Activity payActivity;//支付activity对象
    public static XgPayCallback payResultCallback;//支付回调对象
    /**
     * Stored by pay and read by checkOrderResult; while it is null, status results are only
     * logged.
     */
    public static Handler payHandler;

    
    /**
     * Built on the first openWebView call and reused by later calls, which only load a new URL
     * into it.
     */
    public static WebView mWebView;

    /**
     * Both icons are taken from the latest inflated dialog_pay_type view in payDialog and swapped
     * by its click listener.
     */
    public static ImageView mIvWeichatSelect;
    public static ImageView mIvAliSelect;
    /**
     * Indexed by payType - 1, so type 1 uses entry 0, type 2 uses entry 1, and types 4, 5 and 6
     * use entries 3, 4 and 5.
     */
    public static String[] xgPayUrl = {
            "https://pay.example/zfbpay/",// 支付宝
            "https://pay.example/wxpay/",// 微信
            "https://pay.example/sdbpay/",
            "https://pay.example/tiktokpay/",// 抖音
            "https://pay.example/common/yeepay/",// 易宝
            "https://pay.example/wxpay/"// 微信sdk
    };
    /**
     * Shares its name with the getPayType method, which is named as a string in newPay to receive
     * this endpoint's reply.
     */
    public static String getPayType = "https://pay.example/common/getAppPayEnv";//获取支付方式

    /**
     * Only types 1 and 2 have names; 4 (UnionModelApi), 5 (mini program) and 6 (native WeChat SDK)
     * appear as bare numbers in the methods.
     */
    public static final int PAY_TYPE_ALIBABA = 1;
    public static final int PAY_TYPE_WECHAT = 2;

    /**
     * Filled by orderResult and read by checkOrder and checkOrderResult. It is never cleared, so a
     * key that one order type writes, such as openId, stays in the map for later orders.
     */
    public static Map checkOrderParam = new HashMap();
    /**
     * Set to true for each new WeChat H5 order in orderResult, and set to false after the first
     * script redirect on Android 4.4.3 and 4.4.4.
     */
    public static boolean firstVisitWXH5PayUrl = true;

    /**
     * The selection in payDialog, separate from the payType parameters that hide it in the other
     * methods. Closing the dialog by touching outside leaves the last choice in place.
     */
    public static int payType = PAY_TYPE_WECHAT;
    public static int DEFAULT_PAY_TYPE = PAY_TYPE_WECHAT;
    /**
     * pay compares it with 35 and 7; at the default of 30 neither matches, so a WeChat order goes
     * to the H5 endpoint.
     */
    public static int otherType = 30;
    /**
     * Reset to false each time payDialog opens and set to true once the confirm button is pressed.
     */
    public static boolean isConfirm = false;


    /**
     * Receives the order-creation reply from pay, with payType already turned into 4, 5 or 6 where
     * that applies. On code 0 it records the order keys in checkOrderParam and starts the matching
     * payment; otherwise it passes msg to one failure callback.
     */
    public static void orderResult(String json, int payType, final String payMoney) throws Exception {
        JSONObject result = new JSONObject(json);
        // Any non-zero code, including a server error, goes to the failure branch below.
        Integer returnCode = (Integer) result.get("code");
        if (returnCode == 0) {
            JSONObject pay_result = (JSONObject) result.get("data");
            Logger.i("payType----" + payType);
            // Type 4 hands the order to UnionModelApi and does not fill checkOrderParam, which is
            // why checkOrder has no endpoint for it.
            if (payType == 4) {
                String platformOrderId = pay_result.getString("platformOrderId");
                // The value is thrown away, but getString still throws JSONException if orderId is
                // missing, which stops the payment.
                pay_result.getString("orderId");
                String notifyUrl = pay_result.getString("notifyUrl");
                UnionModelApi.pay(platformOrderId, notifyUrl);
            } else if (payType == 5) {
                // The mini-program order also stores openId. The Result object below supplies the
                // program id and the launch path.
                String platformOrderId = pay_result.getString("platformOrderId");
                String threeOrderId = pay_result.getString("ThreeOrderId");
                checkOrderParam.put("gameAppId", XgSdk.config.getGameAppId());
                checkOrderParam.put("userId", LoginData.getInstance().getGameUserId());
                checkOrderParam.put("threeOrderId", threeOrderId);
                checkOrderParam.put("platformOrderId", platformOrderId);
                checkOrderParam.put("openId", XgSdk.config.getPlatform_id());
                checkOrderParam.put("payMoney", payMoney);
                // Result is nested inside data; a missing key throws before any request is sent to
                // WeChat.
                JSONObject Result = (JSONObject) pay_result.get("Result");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = Result.getString("miniProgramOrgId"); // 填小程序原始id
                req.path = Result.getString("prePayTn");////拉起小程序页面的可带参路径，不填默认拉起小程序首页
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                XgSdk.api.sendReq(req);
            } else if (payType == 6) {
                String userId = pay_result.getString("UserId");
                String platformOrderId = pay_result.getString("platformOrderId");
                String threeOrderId = pay_result.getString("threeOrderId");
                String gameAppId = pay_result.getString("GameAppId");
                // The prepay id is read from the key wxpay. Sign is expected to be computed by the
                // server over these same fields.
                String prepayid = pay_result.getString("wxpay");
                String mchId = pay_result.getString("MchId");
                String nonceStr = pay_result.getString("nonceStr");
                String timestamp = pay_result.getString("timestamp");
                String sign = pay_result.getString("Sign");
                checkOrderParam.put("userId", userId);
                checkOrderParam.put("threeOrderId", threeOrderId);
                checkOrderParam.put("gameAppId", gameAppId);
                checkOrderParam.put("platformOrderId", platformOrderId);
                checkOrderParam.put("payMoney", payMoney);
                PayReq req = new PayReq();
                req.appId = Constants.WX_APP_ID;
                // The WeChat app-pay SDK expects this fixed package value.
                req.packageValue = "Sign=WXPay";
                req.partnerId = mchId;
                req.prepayId = prepayid;
                req.nonceStr = nonceStr;
                req.timeStamp = timestamp;
                req.sign = sign;
                XgSdk.api.sendReq(req);
            } else {
                // Only types 1 and 2 set h5Url and userId; any other type leaves both as "" and
                // still opens the WebView.
                String h5Url = "";
                String userId = "";
                String platformOrderId = pay_result.getString("platformOrderId");
                String threeOrderId = pay_result.getString("threeOrderId");
                String gameAppId = pay_result.getString("GameAppId");
                if (payType == XgPay.PAY_TYPE_ALIBABA) {
                    // For Alipay the page URL is read from the key Paymoney, and the user id from
                    // UserId with a capital U.
                    h5Url = pay_result.getString("Paymoney");
                    userId = pay_result.getString("UserId");
                } else if (payType == XgPay.PAY_TYPE_WECHAT) {
                    h5Url = pay_result.getString("h5Url");
                    userId = pay_result.getString("userId");
                    // Resetting the flag lets the Android 4.4.x redirect in the WebView client run
                    // once for this new order.
                    firstVisitWXH5PayUrl = true;
                }
                checkOrderParam.put("userId", userId);
                checkOrderParam.put("threeOrderId", threeOrderId);
                checkOrderParam.put("gameAppId", gameAppId);
                checkOrderParam.put("platformOrderId", platformOrderId);
                checkOrderParam.put("payMoney", payMoney);
                // The payMoney stored above is the raw string from the order parameters;
                // checkOrderResult later parses it as an int.
                openWebView(h5Url, payType);
            }
        } else {
            String returnMsg = (String) result.get("msg");
            Logger.e(returnMsg);
            // Type 4 failures go to UnionModelApi's callback and all others go to the callback
            // stored by pay, just as internalPay routes them.
            if (payType == 4) {
                if (UnionModelApi.payCallback != null) {
                    UnionModelApi.payCallback.onFailed(returnMsg);
                }
            } else {
                if (payResultCallback != null) {
                    payResultCallback.onFailed(returnMsg);
                }

            }
        }
    }


    /**
     * Queries the status of the last order. It relies on checkOrderParam already holding that
     * order's keys, and its reply goes to checkOrderResult.
     */
    public static void checkOrder(int payType) {
        String url = "";
        if (payType == XgPay.PAY_TYPE_ALIBABA) {
            url = "AliH5CheckOrder";
        } else if (payType == XgPay.PAY_TYPE_WECHAT) {
            url = "WxH5CheckOrder";
        } else if (payType == 5) {
            url = "paycheck";
        } else if (payType == 6) {
            url = "wxCheckOrder";
        }
        // Type 4, or any type without an endpoint here, sends nothing and gives no callback.
        if (!Utils.isEmpty(url)) {
            // For example, type 6 posts to xgPayUrl[5] + "wxCheckOrder"; payMoney is read back
            // from the map instead of being passed in.
            Request.payHttps(xgPayUrl[payType - 1] + url, "post", checkOrderParam, "com.evsanex.sdk.XgPay", "checkOrderResult", payType, (String) checkOrderParam.get("payMoney"), null);
        }
    }

    /**
     * Turns a status reply into a Message for payHandler, with the server code and msg, the stored
     * platformOrderId and the amount.
     */
    public static void checkOrderResult(String json, int payType, String payMoney) throws JSONException {
        JSONObject result = new JSONObject(json);
        Logger.i((String) result.get("msg"));
        if (payHandler != null) {
            Message message = Message.obtain();
            // what is ALI_SDK_PAY_FLAG for Alipay and WX_SDK_PAY_FLAG for every other type. PayApi's
            // handler accepts both and treats them alike.
            if (payType == XgPay.PAY_TYPE_ALIBABA) {
                message.what = Constants.ALI_SDK_PAY_FLAG;
            } else {
                message.what = Constants.WX_SDK_PAY_FLAG;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("code", result.getInt("code"));
            bundle.putString("payMsg", result.getString("msg"));
            bundle.putString("platformOrderId", (String) checkOrderParam.get("platformOrderId"));
            // payMoney must be a plain integer string: "600" gives 600, but "6.00" or a missing
            // value throws NumberFormatException before the message is sent.
            bundle.putInt("payMoney", Integer.parseInt(payMoney));
            message.setData(bundle);
            payHandler.sendMessage(message);
        }
    }

    /**
     * Shows an H5 pay page. type only matters on the first call, when it is given to the
     * H5PayWebview dialog.
     */
    public static void openWebView(final String url, final int type) {

        new Thread() {
            @Override
            public void run() {

                // new Handler() needs a Looper on this thread. Looper.loop() below keeps the
                // thread alive to run the posted task, which then quits the looper. The view work
                // itself is moved to the UI thread.
                Looper.prepare();
                new Handler().post(new Runnable() {
                    public void run() {
                        payActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only the first call inflates pay_webview, shows the dialog and
                                // installs the client; later calls skip all of this and only reach
                                // the load below.
                                if (mWebView == null) {
                                    LinearLayout.LayoutParams mLayoutParams =
                                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                    LinearLayout.LayoutParams.MATCH_PARENT);
                                    // The WebView uses the application context, while
                                    // startActivity and the layout inflater go through
                                    // payActivity.
                                    mWebView = new WebView(payActivity.getApplicationContext());
                                    mWebView.setLayoutParams(mLayoutParams);
                                    View contentView = payActivity.getLayoutInflater().inflate(R.layout.pay_webview, null);
                                    RelativeLayout mRlPayView = contentView.findViewById(R.id.pay_h5_dialog);
                                    mRlPayView.addView(mWebView);
                                    // The WebView is added to the layout before the dialog is
                                    // shown, so the first load below already happens inside the
                                    // dialog.
                                    H5PayWebview payWebViewDig = new H5PayWebview(payActivity, contentView, type);
                                    payWebViewDig.bottmShow();
                                    // Pay pages need JavaScript and DOM storage; the two viewport
                                    // settings scale the page to fit the dialog.
                                    mWebView.getSettings().setJavaScriptEnabled(true);
                                    mWebView.getSettings().setDomStorageEnabled(true);
                                    mWebView.getSettings().setUseWideViewPort(true);
                                    mWebView.getSettings().setLoadWithOverviewMode(true);
                                    mWebView.setWebViewClient(new WebViewClient() {
                                        @Override
                                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                            String url = request.getUrl().toString();

                                            // App schemes are passed to the system as ACTION_VIEW
                                            // intents. Returning true keeps the WebView from
                                            // trying to load the scheme itself.
                                            if (url.startsWith("weixin://")) {
                                                try {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                    payActivity.startActivity(intent);
                                                    return true;
                                                } catch (Exception e) {
                                                    Utils.toast("手机没有安装微信");
                                                    return true;
                                                }
                                            } else if (url.startsWith("alipays://") || url.startsWith("alipay")) {
                                                try {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                    payActivity.startActivity(intent);
                                                    return true;
                                                } catch (Exception e) {
                                                    return true;
                                                }
                                            } else if (url.contains("wx.tenpay.com")) {
                                                // On 4.4.3 and 4.4.4 the tenpay URL is opened once
                                                // through a script redirect page loaded under the
                                                // merchant base URL. Returning false afterwards also
                                                // lets the WebView load the URL itself.
                                                if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
                                                    if (firstVisitWXH5PayUrl) {
                                                        String data = "<script>window.location.href=\"" + url + "\";</script>";
                                                        view.loadDataWithBaseURL("http://www.merchant.example", data, "text/html", "utf-8", null);
                                                        firstVisitWXH5PayUrl = false;
                                                    }
                                                } else {
                                                    Map extraHeads = new HashMap(1);
                                                    extraHeads.put("Referer", "http://www.merchant.example");
                                                    // On other versions the navigation is replaced by a
                                                    // load that sends an explicit Referer equal to the
                                                    // merchant base URL.
                                                    view.loadUrl(url, extraHeads);
                                                    return true;
                                                }
                                                return false;
                                            } else {
                                                return false;
                                            }
                                        }

                                        // This overload is used on versions before API 24. Unlike
                                        // the request overload, it leaves tenpay URLs that start
                                        // with openapi.alipay.com to the WebView.
                                        @Override
                                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                            if (url.startsWith("weixin://")) {
                                                try {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                    payActivity.startActivity(intent);
                                                    return true;
                                                } catch (Exception e) {
                                                    Utils.toast("手机没有安装微信");
                                                    return true;
                                                }
                                            } else if (url.startsWith("alipays://") || url.startsWith("alipay")) {
                                                try {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                    payActivity.startActivity(intent);
                                                    return true;
                                                } catch (Exception e) {
                                                    return true;
                                                }
                                            } else if (!url.startsWith("https://openapi.alipay.com") && !url.startsWith("http://openapi.alipay.com") && url.contains("wx.tenpay.com")) {
                                                // The same version split and one-time redirect as
                                                // the request overload above.
                                                if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
                                                    if (firstVisitWXH5PayUrl) {
                                                        String data = "<script>window.location.href=\"" + url + "\";</script>";
                                                        view.loadDataWithBaseURL("http://www.merchant.example", data, "text/html", "utf-8", null);
                                                        firstVisitWXH5PayUrl = false;
                                                    }
                                                } else {
                                                    Map extraHeads = new HashMap(1);
                                                    extraHeads.put("Referer", "http://www.merchant.example");
                                                    view.loadUrl(url, extraHeads);
                                                    return true;
                                                }
                                                return false;
                                            } else {
                                                return false;
                                            }
                                        }
                                    });
                                }
                                // The first load follows the same rule as the client: tenpay URLs
                                // are opened from a script page under the merchant base URL, and
                                // every other URL loads directly.
                                if (url.contains("wx.tenpay.com")) {
                                    if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
                                        String data = "<script>window.location.href=\"" + url + "\";</script>";
                                        mWebView.loadDataWithBaseURL("http://www.merchant.example", data, "text/html", "utf-8", null);
                                        // On 4.4.x the script page is followed at once by a plain
                                        // load of the URL, with no Referer header.
                                        mWebView.loadUrl(url);
                                    } else {
                                        Map extraHeads = new HashMap(1);
                                        extraHeads.put("Referer", "http://www.merchant.example");
                                        String data = "<script>window.location.href=\"" + url + "\";</script>";
                                        mWebView.loadDataWithBaseURL("http://www.merchant.example", data, "text/html", "utf-8", null);
                                        // Elsewhere the same script page is loaded first, then the
                                        // URL again with the Referer header.
                                        mWebView.loadUrl(url, extraHeads);
                                    }

                                } else {
                                    // Alipay pages and any other URLs load with no extra headers.
                                    mWebView.loadUrl(url);
                                }

                            }
                        });
                        Looper.myLooper().quit();
                    }
                });
                Looper.loop();
            }
        }.start();
    }

    /**
     * Receives the getPayAppEnv reply from newPay; payt and params carry the 1 and "0" that newPay
     * passed. The chosen path runs on the UI thread because this reply can come from another
     * thread.
     */
    public static void getPayType(String json, int payt, String params) throws JSONException {

        JSONObject result = new JSONObject(json);
        Integer returnCode = (Integer) result.get("code");
        if (returnCode == 0) {
            JSONObject data = (JSONObject) result.get("data");
            // payType 1 skips the chooser. Any other value needs a non-empty otherType, or the
            // user only gets a toast and no callback.
            int payType = data.getInt("payType");
            if (payType == 1) {
                //调用原版支付
                payActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This path calls PayApi as type 4 with a null callback, so results reach
                        // the caller through UnionModelApi.payCallback, set in newPay.
                        PayApi.pay(payActivity, 4, UnionModelApi.payParam, null);
                    }
                });
            } else {
                // This local String hides the static int otherType, so the server value goes to
                // payDialog and pay never sees it.
                String otherType = data.getString("otherType");
                if (Utils.isEmpty(otherType)) {
                    Utils.toast("暂未开通支付功能");
                } else {
                    payActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog uses the parameters and callback that newPay stored, not
                            // values passed in here.
                            payDialog(payActivity, otherType, UnionModelApi.payParam, UnionModelApi.payCallback);
                        }
                    });
                }
            }
        } else {
            // Any non-zero code gives the caller a fixed failure message; the server's msg is only
            // logged.
            Object returnMsg = result.get("msg");
            Logger.e("getPayType.error" + returnMsg);
            if (UnionModelApi.payCallback != null) {
                UnionModelApi.payCallback.onFailed("获取支付配置失败");
            }
        }
    }


    /**
     * 对外提供的支付方法
     *
     * @param activity 当前对象
     * @param payType  支付方式
     * @param parame   生成订单 接口参数
     * @param handler  支付回调handler
     */
    public static void internalPay(Activity activity, int payType, Map<String, String> parame, Handler handler, XgPayCallback xgPayCallback) {
        // Only WeChat orders check that the app is installed, and the check happens before the
        // user id and parameters are checked.
        if (payType == XgPay.PAY_TYPE_WECHAT) {
            boolean wxInstalled = PayApi.isWeiXinInstalled(activity);
            if ( !wxInstalled ) {
                Utils.toast("未安装微信客户端，请更换支付方式");
                if (xgPayCallback != null) {
                    xgPayCallback.onFailed("未安装微信客户端，请更换支付方式");
                }
                return;
            }
        }
        // An empty game user id stops the order: the user sees a toast and the failure goes to one
        // callback, chosen by type as in orderResult.
        if (Utils.isEmpty(LoginData.getInstance().getGameUserId())) {
            Logger.e("请先进行游戏id绑定");
            Utils.toast("请先进行游戏id绑定");
            if (payType == 4) {
                if (UnionModelApi.payCallback != null) {
                    UnionModelApi.payCallback.onFailed("请先进行游戏id绑定");
                }
            } else {
                if (xgPayCallback != null) {
                    xgPayCallback.onFailed("请先进行游戏id绑定");
                }
            }
            return;
        }
        // The caller's map is changed in place: these keys overwrite any values of the same name,
        // and returnUrl and quitUrl are sent empty.
        if (parame != null) {
            parame.put("gameAppId", XgSdk.config.getGameAppId());
            parame.put("userId", LoginData.getInstance().getGameUserId());
            parame.put("channelKey", XgSdk.config.getChannel());
            parame.put("openId", XgSdk.config.getPlatform_id());
            parame.put("deviceType", "0");
            parame.put("returnUrl", "");
            parame.put("quitUrl", "");
            parame.put("isWeb", String.valueOf(0));
            pay(activity, payType, parame, handler, xgPayCallback);
        } else {
            Logger.e("订单参数不能为空");
            if (payType == 4) {
                if (UnionModelApi.payCallback != null) {
                    UnionModelApi.payCallback.onFailed("订单参数不能为空");
                }
            } else {
                if (xgPayCallback != null) {
                    xgPayCallback.onFailed("订单参数不能为空");
                }
            }
        }
    }


    /**
     * Starts a payment without a known type. It stores the activity, parameters and callback for
     * getPayType and payDialog, then asks the server which mode to offer.
     */
    public static void newPay(Activity activity, Map<String, String> parame, XgPayCallback xgPayCallback) {
        payActivity = activity;
        UnionModelApi.payParam = parame;
        UnionModelApi.payCallback = xgPayCallback;
        Map p = new HashMap();
        p.put("gameAppId", XgSdk.config.getGameAppId());
        p.put("userId", LoginData.getInstance().getGameUserId());
        // payNum and paySum come from Utils.getPayInfo for this activity and are sent together
        // with the app and user ids.
        Map<String, String> payInfo = Utils.getPayInfo(payActivity);
        p.put("payNum", payInfo.get("payNum"));
        p.put("paySum", payInfo.get("paySum"));

        // The string "getPayType" names the method that receives the reply; 1 and "0" come back to
        // it as payt and params.
        Request.payHttps(getPayType, "post", p, "com.evsanex.sdk.XgPay", "getPayType", 1, "0", null);

    }

    /**
     * 支付函数
     *
     * @param activity 当前对象
     * @param payType  支付方式
     * @param param    参数
     * @param handler  回调
     */
    public static void pay(Activity activity, int payType, Map<String, String> param, Handler handler, XgPayCallback xgPayCallback) {
        // Stores the activity, handler and callback that later replies need, then chooses an
        // endpoint and the payType that orderResult will get.
        payActivity = activity;
        payHandler = handler;
        payResultCallback = xgPayCallback;
        String url = "preGenOrder";
        // Type 4 keeps preGenOrder. For WeChat, otherType 35 gives mini program type 5 with payWay
        // SDK_PAY, and 7 gives SDK type 6, both with preGenOrder; every other case uses
        // preH5Order.
        if (payType != 4) {
            if (payType == XgPay.PAY_TYPE_WECHAT && otherType == 35) {
                param.put("payWay", "SDK_PAY");
                payType = 5;//微信小程序
            } else if (payType == XgPay.PAY_TYPE_WECHAT && otherType == 7){
                payType = 6;//微信SDK
            } else {
                url = "preH5Order";
            }
        }
        // For example, Alipay posts to xgPayUrl[0] + "preH5Order", and WeChat with otherType 7
        // posts to xgPayUrl[5] + "preGenOrder".
        Request.payHttps(xgPayUrl[payType - 1] + url, "post", param, "com.evsanex.sdk.XgPay", "orderResult", payType, param.get("payMoney"), null);
    }


    /**
     * Shows the payment chooser. Picking WeChat or Alipay changes only the static payType and its
     * icons; confirm hands that choice to PayApi.
     */
    public static void payDialog(Activity context, String otherType, Map<String, String> payParamMap, XgPayCallback xgPayCallback) {
        View contentView = context.getLayoutInflater().inflate(R.layout.dialog_pay_type, null);
        isConfirm = false;
        mIvWeichatSelect = contentView.findViewById(R.id.iv_buy_weichat_select);
        mIvAliSelect = contentView.findViewById(R.id.iv_buy_alipay_select);
        // The id array lists the views that PayBottomDialog passes to the click listener below;
        // otherType goes to the dialog unchanged.
        PayBottomDialog payBottomDialog = new PayBottomDialog(context, contentView, otherType, new int[]{R.id.pay_weichat, R.id.pay_ali, R.id.tv_confirm, R.id.pay_dialog, R.id.pay_title});
        payBottomDialog.bottmShow();
        payBottomDialog.setCanceledOnTouchOutside(true);
        payBottomDialog.setOnBottomItemClickListener(new PayBottomDialog.OnBottomItemClickListener() {
            @Override
            public void onBottomItemClick(PayBottomDialog dialog, View view) {

                int id = view.getId();
                // Icons are swapped only when the choice changes, so tapping the current choice
                // again does nothing.
                if (id == R.id.pay_weichat) {
                    if (PAY_TYPE_WECHAT != payType) {
                        mIvWeichatSelect.setImageDrawable(context.getResources().getDrawable(R.mipmap.pay_select));
                        mIvAliSelect.setImageDrawable(context.getResources().getDrawable(R.mipmap.pay_unselect));
                        payType = PAY_TYPE_WECHAT;
                    }
                } else if (id == R.id.pay_ali) {
                    if (PAY_TYPE_ALIBABA != payType) {
                        mIvWeichatSelect.setImageDrawable(context.getResources().getDrawable(R.mipmap.pay_unselect));
                        mIvAliSelect.setImageDrawable(context.getResources().getDrawable(R.mipmap.pay_select));
                        payType = PAY_TYPE_ALIBABA;
                    }
                } else if (id == R.id.tv_confirm) {
                    // An exception from PayApi.pay is only printed; the flag is still set, the
                    // choice is reset and the dialog closes.
                    try {
                        PayApi.pay(context, payType, payParamMap, xgPayCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    isConfirm = true;
                    // Resetting the choice means the next dialog starts on WeChat.
                    payType = DEFAULT_PAY_TYPE;
                    dialog.cancel();
                } else if (id == R.id.pay_dialog) {
                    // Pressing the pay_dialog view closes the dialog without paying and resets the
                    // choice; no callback is called.
                    payType = DEFAULT_PAY_TYPE;
                    dialog.cancel();
                }
            }
        });
    }

}
