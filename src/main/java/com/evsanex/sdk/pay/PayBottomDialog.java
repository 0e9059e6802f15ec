/*
 * Bottom sheet for choosing a payment method, built from either a layout resource or a supplied
 * view. Each id in clickIds is wired to onClick, which forwards the tap to the listener, so
 * setOnBottomItemClickListener must be called before any tap. When the dialog stops while
 * XgPay.isConfirm is unset, the pending payment is reported as failed.
 */
package com.evsanex.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evsanex.sdk.R;
import com.evsanex.sdk.XgPay;
import com.evsanex.sdk.XgSdk;
import com.evsanex.sdk.login.UnionModelApi;
import com.evsanex.sdk.utils.Utils;

/**
 * Bottom sheet offering Alipay and WeChat. Creating it with an otherType string sets
 * XgPay.otherType, XgPay.DEFAULT_PAY_TYPE and XgPay.payType as side effects.
 */
public class PayBottomDialog extends Dialog implements View.OnClickListener {
    public Context context;

    public View view;//传过来的view
    public int layoutRes;

    public int[] clickIds;

    public OnBottomItemClickListener listener;
    public String otherType;


    /**
     * This constructor leaves otherType null, so onCreate keeps the layout's rows and the pay
     * type as they are.
     */
    public PayBottomDialog(Context context, int layoutRes, int[] clickIds) {
        super(context, R.style.dialog_full);
        this.context = context;
        this.layoutRes = layoutRes;
        this.clickIds = clickIds;


    }

    public void bottmShow() {
        if (!isShowing()) {
            show();
        }
    }

    /**
     * When no view was supplied, this inflates a fresh copy on each call rather than returning the
     * view the dialog is showing.
     */
    public View getView() {
        return view == null ? getLayoutInflater().inflate(layoutRes, null) : view;
    }

    @Override
    public void onClick(View v) {
        listener.onBottomItemClick(this, v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();

        //全屏显示
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogBottomAnimation);


        if (view != null)
            setContentView(view);
        else
            setContentView(layoutRes);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);//占满屏幕
        // Unlike H5PayWebview, a touch outside dismisses this sheet.
        setCanceledOnTouchOutside(true);//外部点击消失
        setCancelable(true);//返回键可以取消

        // Each id must exist in the content view; otherwise findViewById returns null and setting
        // the listener throws.
        if (clickIds != null) {
            for (int i = 0; i < clickIds.length; i++) {
                findViewById(clickIds[i]).setOnClickListener(this);
            }
        }
        if (otherType == null)
            return;
        // Matching is by substring, not by parsed tokens. For example, with "6,30" both Alipay and
        // WeChat are shown, XgPay.otherType becomes 30, and WeChat is the default.
        boolean hasAliPay = otherType.contains("6");
        boolean hasWxPay = otherType.contains("30") || otherType.contains("35") || otherType.contains("7");
        // 30 takes priority over 35, and 35 over 7. If none of them appear, XgPay.otherType keeps
        // its previous value.
        if (otherType.contains("30"))
            XgPay.otherType = 30;
        else if (otherType.contains("35"))
            XgPay.otherType = 35;
        else if (otherType.contains("7"))
            XgPay.otherType = 7;

        // The content view must contain both the pay_ali and pay_weichat rows.
        findViewById(R.id.pay_ali).setVisibility(hasAliPay ? View.VISIBLE : View.GONE);
        findViewById(R.id.pay_weichat).setVisibility(hasWxPay ? View.VISIBLE : View.GONE);
        //获取默认支付方式
        if (hasAliPay && hasWxPay)
            XgPay.DEFAULT_PAY_TYPE = XgPay.PAY_TYPE_WECHAT;
        else if (hasAliPay) {
            XgPay.DEFAULT_PAY_TYPE = XgPay.PAY_TYPE_ALIBABA;
            ImageView imageView = findViewById(R.id.iv_buy_alipay_select);
            imageView.setImageDrawable(XgSdk.appContext.getResources().getDrawable(R.mipmap.pay_select));
        } else if (hasWxPay)
            XgPay.DEFAULT_PAY_TYPE = XgPay.PAY_TYPE_WECHAT;
        XgPay.payType = XgPay.DEFAULT_PAY_TYPE;
    }


    @Override
    public void onStop() {
        // Runs on every stop, including after a method has been chosen, so XgPay.isConfirm must be
        // set before dismissing or a failure is reported.
        if (UnionModelApi.payCallback != null && !XgPay.isConfirm) {
            Utils.toast("请选择支付方式继续支付，如有异常联系客服");
            UnionModelApi.payCallback.onFailed("请选择支付方式继续支付，如有异常联系客服");
        }
    }

    public void setOnBottomItemClickListener(OnBottomItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * layoutRes stays 0 here, so the content comes only from v.
     */
    public PayBottomDialog(Activity activity, View v, String otherType, int[] clickIds) {
        super(activity, R.style.dialog_full);
        this.context = activity;

        this.view = v;
        this.clickIds = clickIds;
        this.otherType = otherType;

    }

    public interface OnBottomItemClickListener {
        void onBottomItemClick(PayBottomDialog dialog, View v);
    }
}
