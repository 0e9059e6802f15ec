/*
 * Receives WeChat open-SDK callbacks. Each incoming intent is passed to the shared XgSdk.api,
 * which calls back onReq or onResp on this activity, and the activity finishes itself after
 * handling either one. Mini-program responses whose extra message contains "success", and every
 * pay response, trigger XgSdk.checkOrder; auth responses only log the code.
 */
package com.xg.sldzz.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.evsanex.sdk.XgSdk;
import com.evsanex.sdk.utils.Logger;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	public static Activity  activity;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Exceptions while handling the launching intent are printed rather than crashing the
        // activity.
        try {
            XgSdk.api.handleIntent(getIntent(), this);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent when the running activity is reused.
        setIntent(intent);
        XgSdk.api.handleIntent(intent, this);
    }

	@Override
	public void onReq(BaseReq baseReq) {
		Logger.i("onReq: " + baseReq.getType());
		if (baseReq.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
			goToShowMsg((ShowMessageFromWX.Req) baseReq);
		}
		// finish runs for every request type, including types that are not dispatched.
		finish();
	}

	/**
	 * 异步请求回调
	 */
	@Override
	public void onResp(BaseResp baseResponse) {

		Logger.i("onResp==================> type:" + baseResponse.getType() + " code:" + baseResponse.errCode);

		if (baseResponse.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			SendAuth.Resp response = (SendAuth.Resp) baseResponse;
			String code = response.code;
			Logger.e("code---" + code);
		} else if (baseResponse.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
			WXLaunchMiniProgram.Resp res =(WXLaunchMiniProgram.Resp)baseResponse;
			String extraData =res.extMsg;
			Logger.i("微信支付结果:"+extraData);
			if(extraData.contains("success")){
				XgSdk.checkOrder();
			}
		}else if (baseResponse.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) { //支付结果通知
			Logger.i("onPayFinish,errCode=" + baseResponse.errCode);
			// Checks the order for every errCode, including cancel and failure codes.
			XgSdk.checkOrder();
		}
		finish();
	}

    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
    }
}
