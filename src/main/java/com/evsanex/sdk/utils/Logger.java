package com.evsanex.sdk.utils;

import android.util.Log;

/**
 * SDK log output, all under one tag.
 */
public class Logger {
    public static final String TAG = "XgSdk";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
