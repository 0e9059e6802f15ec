/*
 * Full-screen dialog that shows a supplied view and forwards clicks on a given set of view ids to
 * one listener. It also builds the consent text with two red clickable links. The constructor
 * stores the fields; onCreate, which runs when the dialog is first shown, attaches the content
 * view, makes this dialog the click handler for each id and fills the auth_desc text. The two
 * links open the stored URLs through Utils.openUrl.
 */
package com.evsanex.sdk.auth;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.evsanex.sdk.R;
import com.evsanex.sdk.utils.Utils;

public class AuthDialog extends Dialog implements View.OnClickListener {

    public View view;
    public OnItemClickListener listener;
    public Activity activity;
    public int[] clickIds;
    public String userAgreeLink;
    public String privacyLink;


    /**
     * Receives both the dialog and the clicked view, so one handler can tell the buttons apart by
     * id and close the dialog itself.
     */
    public interface OnItemClickListener {
        void onItemClick(AuthDialog dialog, View view);
    }

    public AuthDialog(Activity activity, View view, String userAgreeLink, String privacyLink, int[] clickIds) {
        super(activity, R.style.dialog_full);
        this.activity = activity;
        this.view = view;
        this.clickIds = clickIds;
        this.userAgreeLink = userAgreeLink;
        this.privacyLink = privacyLink;
    }

    public void closeDialog() {
        this.dismiss();
    }

    public void dialogShow() {
        // The guard makes repeated calls harmless while the dialog is already on screen.
        if (!this.isShowing()) {
            this.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Only views registered in onCreate reach this method. The listener must be set through
        // setOnItemClickListener before the first click, or this call throws a
        // NullPointerException.
        listener.onItemClick(this, v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every lookup below expects views from this content view; without it, findViewById
        // returns null.
        if (view != null) {
            setContentView(view);
        }
        //全屏显示
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //点击外部区域不关闭对话框
        setCanceledOnTouchOutside(false);

        if (clickIds != null) {
            for (int i = 0; i < clickIds.length; i++) {
                // Each id must exist in the content view; otherwise findViewById returns null and
                // this line throws.
                findViewById(clickIds[i]).setOnClickListener(this);
            }
        }
        TextViewNotLongClick textView = findViewById(R.id.auth_desc);
        // setText replaces any text from the layout. The appends below then build the message in
        // order: intro, agreement link, connector, privacy link, closing paragraphs.
        textView.setText("感谢您信任并选择我们游戏！我们非常重视用户的个人信息和隐私保护，为了保障您的个人权益，再您进入游戏前，请务必审慎阅读");

        SpannableString userAgreeSpan = new SpannableString("《用户协议》");
        // The span covers the whole string, from 0 to its length, so the full bracketed title is
        // clickable. The URL is read from the field at click time.
        userAgreeSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Utils.openUrl(activity, userAgreeLink);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Calling super first keeps the default link styling and then overrides only the
                // colour.
                super.updateDrawState(ds);
                //设置文本颜色
                ds.setColor(Color.RED);
            }
        }, 0, userAgreeSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(userAgreeSpan);
        textView.append("与");

        SpannableString privacySpan = new SpannableString("《隐私政策》");
        privacySpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Utils.openUrl(activity, privacyLink);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                //设置文本颜色
                ds.setColor(Color.RED);
            }
        }, 0, privacySpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(privacySpan);

        // The LinkMovementMethod set after this text is what routes taps to the spans' onClick;
        // without it the links would draw but not respond.
        textView.append("内容的有所条款。\n\n为了提供完整的游戏体验，我们可能会向您申请必要的权限和信息。您可以选择同意或拒绝权限申请，如果拒绝可能会导致部分体验异常。" +
                "权限和信息包括：\n\n1、储存权限：用于存放游戏数据、广告下载的应用，读取图片/视频用于分享。\n\n2、设备信息：读取Android-ID、硬件序列号、IMEI、Oaid、Mac地址，目的是为了保护账号安全。");


        // 使用setMovementMethod()设置接收超链接事件
        textView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

}
