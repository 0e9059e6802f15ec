/*
 * Starts the Gravity Engine analytics SDK once a non-empty access token is supplied, keeps the
 * started instance in a static field, and turns on automatic event tracking. initGravityEngineSDK
 * must run before enableAutoTrack or getInstance can do anything useful, because both read the
 * field it sets.
 */
package com.evsanex.sdk;

import android.content.Context;

import cn.gravity.android.GEConfig;
import cn.gravity.android.GravityEngineSDK;

import com.evsanex.sdk.utils.Logger;
import com.evsanex.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GravityEngineHelper {

    /**
     * Set only by initGravityEngineSDK, and stays null until a call gets past the empty-token
     * check.
     */
    public static GravityEngineSDK mInstance;

    public static void initGravityEngineSDK(String accessToken, Context context, boolean debug){
        if(Utils.isEmpty(accessToken)){
            Logger.e("引力引擎参数不能为空");
            return;
        }
        GravityEngineConstants.ACCESS_TOKEN = accessToken;
        GEConfig config = GEConfig.getInstance(context, accessToken);
        if (debug) {
            config.setMode(GEConfig.ModeEnum.DEBUG);
        }
        config.setMultiProcess(true);
        mInstance = GravityEngineSDK.setupAndStart(config);
        enableAutoTrack();

    }

    public static GravityEngineSDK getInstance() {
        return mInstance;
    }


    public static void enableAutoTrack() {
        List<GravityEngineSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
        eventTypeList.add(GravityEngineSDK.AutoTrackEventType.APP_INSTALL);//渠道追踪
        eventTypeList.add(GravityEngineSDK.AutoTrackEventType.APP_END);//$AppEnd
        eventTypeList.add(GravityEngineSDK.AutoTrackEventType.APP_CRASH);//$AppCrash
        eventTypeList.add(GravityEngineSDK.AutoTrackEventType.APP_VIEW_SCREEN);//$pageview/$pageleave
        eventTypeList.add(GravityEngineSDK.AutoTrackEventType.APP_CLICK);
        try {
            // Exceptions from the SDK are printed and swallowed, so a tracking failure does not
            // abort initialization.
            mInstance.enableAutoTrack(eventTypeList);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
