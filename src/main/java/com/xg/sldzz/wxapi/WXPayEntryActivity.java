/*
 * Handles WeChat open-SDK results delivered to the pay entry point, with the same routing as
 * WXEntryActivity. Intents go through XgSdk.api, which calls onReq or onResp here, and every
 * callback ends by finishing the activity. Pay responses of any errCode, and mini-program
 * responses whose extMsg contains "success", lead to XgSdk.checkOrder.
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

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    public static Activity  activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A throw while handling the launching intent is printed instead of crashing the activity.
        try {
            XgSdk.api.handleIntent(getIntent(), this);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the one just handled.
        setIntent(intent);
        XgSdk.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Logger.i("onReq: " + baseReq.getType());
        if (baseReq.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            goToShowMsg((ShowMessageFromWX.Req) baseReq);
        }
        // Requests of any type end with finish, so the activity never stays on screen after a
        // request.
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
            // Matches "success" anywhere in extMsg, so any text containing that word counts.
            if(extraData.contains("success")){
                XgSdk.checkOrder();
            }
        }else if (baseResponse.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) { //支付结果通知
            Logger.i("onPayFinish,errCode=" + baseResponse.errCode);
            // checkOrder runs whatever errCode the pay response carries.
            XgSdk.checkOrder();
        }
        finish();
    }

    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
    }
}
