/*
 * Starts a payment through XgPay.internalPay, then relays Alipay and WeChat results, which arrive
 * as Messages, to XgPay.payResultCallback. It also provides two checks for whether the Alipay or
 * WeChat app is on the device.
 */
package com.evsanex.sdk.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evsanex.sdk.XgPay;
import com.evsanex.sdk.XgSdk;
import com.evsanex.sdk.common.Constants;
import com.evsanex.sdk.login.result.XgPayCallback;
import com.evsanex.sdk.utils.Logger;
import com.evsanex.sdk.utils.Utils;

import java.util.List;
import java.util.Map;

public class PayApi {

    public static void pay(Activity activity, int payType, Map map, XgPayCallback xgPayCallback) {
        // Each call makes a new handler. The no-argument Handler constructor binds it to the
        // calling thread's Looper, so pay must run on a thread that has one, such as the main
        // thread.
        XgPay.internalPay(activity, payType, map, new payHandler(), xgPayCallback);
    }

    public static class payHandler extends Handler {
        private payHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // Alipay and WeChat pay results are handled the same way; all other message types are
            // ignored.
            switch (msg.what) {
                case Constants.ALI_SDK_PAY_FLAG:
                case Constants.WX_SDK_PAY_FLAG:
                    Bundle bundle = msg.getData();
                    // Bundle.getInt returns 0 for a missing key, so a message without a code
                    // counts as success.
                    int payCode = bundle.getInt("code");
                    String payMsg = bundle.getString("payMsg");
                    String platformOrderId = bundle.getString("platformOrderId");
                    int payMoney = bundle.getInt("payMoney");
                    Logger.e("payMsg:" + payMsg);
                    // With no callback registered, the result is only logged: no toast is shown
                    // and no order is recorded.
                    if (XgPay.payResultCallback != null) {
                        if (payCode == 0) {
                            // On success, Utils.setPayInfo stores the order id and amount before
                            // the toast and the callback.
                            Utils.setPayInfo(XgPay.payActivity, platformOrderId, payMoney);
                            Utils.toast("支付成功");
                            XgPay.payResultCallback.onSuccess("支付成功");
                        } else {
                            Utils.toast("支付未完成，如有异常请联系客服");
                            XgPay.payResultCallback.onFailed("支付未完成，如有异常请联系客服");
                        }
                    }
                    break;
            }
        }
    }

    public static boolean isAliPayInstalled(Context context) {

        // Starts as true, so any exception while querying the package manager reports Alipay as
        // installed.
        boolean isInstalled = true;
        try {
            boolean hasPackage = false;
            //得到所有已安装的应用程序的包信息
            List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
            for (PackageInfo info : packageInfoList) {
                String packageName = info.packageName;
                if ("com.eg.android.AlipayGphone".equals(packageName)) {
                    hasPackage = true;
                }
            }
            // When no package matches, it falls back to asking whether any activity can open the
            // alipays scheme URI.
            if (!hasPackage) {
                Uri uri = Uri.parse("alipays://platformapi/startApp");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                ComponentName componentName = intent.resolveActivity(context.getPackageManager());
                isInstalled = componentName != null;
            }
        } catch (Exception e) {
        }
        return isInstalled;
    }

    public static boolean isWeiXinInstalled(Context context) {

        boolean isInstalled = false;
        // Asks the WeChat API object first, and scans installed packages only when that object is
        // absent or reports false.
        if (XgSdk.api != null) {
            isInstalled = XgSdk.api.isWXAppInstalled();
            Logger.i("isWeiXinInstalled111---" + XgSdk.api.isWXAppInstalled());
        }
        if (!isInstalled) {
            List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
            for (PackageInfo info : packageInfoList) {
                String packageName = info.packageName;
                if ("com.tencent.mm".equals(packageName)) {
                    Logger.i("isWeiXinInstalled222---");
                    isInstalled = true;
                }
            }
        }
        return isInstalled;
    }
}
