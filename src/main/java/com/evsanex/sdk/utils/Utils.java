package com.evsanex.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.evsanex.sdk.XgSdk;
import com.evsanex.sdk.login.LoginData;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * SDK helpers: text checks, toasts, the "login" preferences, links, device id and paid orders.
 */
public class Utils {

    /**
     * Paid orders live in their own file, so clearing the "login" file at logout keeps them.
     */
    public static final String PAY_INFO = "payInfo";

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Shown on the UI thread of XgSdk.appContext, since some callers run on worker threads.
     */
    public static void toast(final String msg) {
        final Activity activity = XgSdk.appContext;
        Logger.i("toast---" + msg);
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static String getLocalLoginData(Activity activity, String key) {
        return activity.getSharedPreferences("login", Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setLocalLoginData(Activity activity, String key, String value) {
        activity.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void openUrl(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }

    /**
     * 1 when the account was created today (local date) or its create time is unknown, else 0.
     */
    public static int isNewUser() {
        String createTime = LoginData.getInstance().getCreateTime();
        if (isEmpty(createTime)) {
            return 1;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String createDate = sdf.format(new Date(Long.parseLong(createTime) * 1000));
        return createDate.equals(sdf.format(new Date())) ? 1 : 0;
    }

    /**
     * A device id from the build fields, which need no permission: the same on every call.
     */
    public static String getUniquePsuedoID() {
        String device = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT + Build.HARDWARE + Build.FINGERPRINT;
        return UUID.nameUUIDFromBytes(device.getBytes(StandardCharsets.UTF_8)).toString();
    }

    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * How many paid orders this device recorded ("payNum") and their total ("paySum").
     */
    public static Map<String, String> getPayInfo(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences(PAY_INFO, Context.MODE_PRIVATE);
        Map<String, String> payInfo = new HashMap<>();
        payInfo.put("payNum", String.valueOf(sp.getInt("payNum", 0)));
        payInfo.put("paySum", String.valueOf(sp.getInt("paySum", 0)));
        return payInfo;
    }

    /**
     * Records one paid order; an order id already recorded is not counted again.
     */
    public static void setPayInfo(Activity activity, String platformOrderId, int payMoney) {
        SharedPreferences sp = activity.getSharedPreferences(PAY_INFO, Context.MODE_PRIVATE);
        String orderKey = "order_" + platformOrderId;
        if (sp.contains(orderKey)) {
            return;
        }
        sp.edit().putInt(orderKey, payMoney)
                .putInt("payNum", sp.getInt("payNum", 0) + 1)
                .putInt("paySum", sp.getInt("paySum", 0) + payMoney)
                .apply();
    }
}
