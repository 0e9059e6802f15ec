/*
 * Full-screen bottom dialog that shows a view supplied by the caller for web payment. When it
 * stops, it tears down the shared XgPay.mWebView and calls XgPay.checkOrder with the payType given
 * at construction.
 */
package com.evsanex.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.evsanex.sdk.R;
import com.evsanex.sdk.XgPay;

public class H5PayWebview extends Dialog implements View.OnClickListener {
    public View view;//传过来的view

    public int payType;

    public H5PayWebview(Activity activity, View v, int payType) {
        super(activity, R.style.dialog_full);

        this.view = v;
        this.payType = payType;


    }

    /**
     * Calls show only when the dialog is not already showing, so repeated calls do nothing.
     */
    public void bottmShow() {
        if (!isShowing()) {
            show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();

        //全屏显示
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogBottomAnimation);


        // With a null view the dialog shows no content.
        if (view != null)
            setContentView(view);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);//占满屏幕
        // A touch outside does not close the dialog, but the back key does, and that still leads
        // to onStop.
        setCanceledOnTouchOutside(false);//外部不消失
        setCancelable(true);//返回键可以取消

    }

    @Override
    public void onStop() {
        //清除WebView内存占用
        if (XgPay.mWebView != null) {
            XgPay.mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            //清除浏览历史
            XgPay.mWebView.clearHistory();
            ((ViewGroup) XgPay.mWebView.getParent()).removeView(XgPay.mWebView);
            XgPay.mWebView.destroy();
            // Cleared so that later code sees no WebView once it has been destroyed.
            XgPay.mWebView = null;
        }
        // Runs on every stop, whether or not a WebView was present.
        XgPay.checkOrder(payType);

        super.onStop();
    }

    @Override
    public void onClick(View v) {
    }

}
