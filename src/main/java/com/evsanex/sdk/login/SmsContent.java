/*
 * Watches the SMS provider. On each change it reads the newest inbox message and passes the last
 * six-digit run in its body to a SmsGetListener as a verification code. lastId holds the _id of
 * the last message that produced a code, so repeated notifications for that message call the
 * listener once. The observer is registered and unregistered by its owner.
 */
package com.evsanex.sdk.login;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.evsanex.sdk.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsContent extends ContentObserver {
    public SmsGetListener smsGetListener;
    public ContentResolver mContentResolver;
    /**
     * _id of the last message whose code was delivered; starts at 0.
     */
    public int lastId;
    /**
     * Query target, replaced by any non-null URI that onChange receives.
     */
    public Uri inUri = Uri.parse("content://sms/inbox");

    public SmsContent(Context context, Handler handler, SmsGetListener smsGetListener) {
        super(handler);
        this.mContentResolver = context.getContentResolver();
        this.smsGetListener = smsGetListener;
    }

    private String getDynamicCode(String body) {
        // The loop keeps only the last match: for a body containing "123456" and later "654321"
        // the result is "654321". With no six-digit run it returns "".
        Pattern pattern = Pattern.compile("[0-9]{6}");//通过正则表达式来匹配短信内容中的六位数字密码
        Matcher matcher = pattern.matcher(body);
        String result = "";
        while (matcher.find()) {
            result = matcher.group();
        }
        return result;
    }

    @Override
    public void onChange(boolean selfChange, Uri inUri) {
        super.onChange(selfChange, inUri);
        Cursor cursor = null;
        try {
            // The notifying URI replaces the field and is kept for later calls, so queries go to
            // the most recently changed URI.
            if (inUri != null) this.inUri = inUri;

            //读取收件箱中最新的一条短消息
            if (this.inUri.toString().contains("content://sms/raw")) return;
            // Appending LIMIT 1 to the descending _id sort fetches only the newest row.
            cursor = mContentResolver.query(this.inUri,
                    new String[]{"_id", "address", "read", "body"},
                    null, null, "_id DESC LIMIT 1");
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    // Same message as the last delivered code: close the cursor and stop, so each
                    // message is reported once.
                    if (id == lastId) {
                        cursor.close();
                        return;
                    }
                    String body = cursor.getString(cursor.getColumnIndex("body"));
                    String code = getDynamicCode(body);
                    // A message without a six-digit run leaves lastId unchanged and the listener
                    // uncalled.
                    if (!Utils.isEmpty(code) && smsGetListener != null) {
                        lastId = id;
                        smsGetListener.onGetSms(code);
                    }
                }
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            // Any failure, such as a query refused for lack of SMS permission, is printed, the
            // cursor is closed and the listener is not called.
            e.printStackTrace();
            if (cursor != null)
                cursor.close();
        }
    }

    // 自定义获取短信回调接口
    public interface SmsGetListener {
        void onGetSms(String number);
    }
}
