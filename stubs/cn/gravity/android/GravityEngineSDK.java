/*
 * Stand-in for the GravityEngine analytics SDK (no registry serves that SDK; it is an analytics
 * service that nothing here receives). Each event is logged with its properties and kept, in
 * order, in events, so a run can read what the game sent.
 */
package cn.gravity.android;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GravityEngineSDK {

    public enum AutoTrackEventType {
        APP_INSTALL, APP_END, APP_CRASH, APP_VIEW_SCREEN, APP_CLICK
    }

    public static final String TAG = "GravityEngine";

    /** Every event tracked by any instance, oldest first. */
    public static final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());

    public final GEConfig config;
    public final List<AutoTrackEventType> autoTrack = new ArrayList<>();
    public String clientId;

    private GravityEngineSDK(GEConfig config) {
        this.config = config;
    }

    public static GravityEngineSDK setupAndStart(GEConfig config) {
        return new GravityEngineSDK(config);
    }

    public void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
        autoTrack.addAll(eventTypes);
    }

    /**
     * Succeeds with the ids it was given; fails when the access token or the client id is empty.
     */
    public void initialize(String accessToken, String clientId, String name, String channel,
                           InitializeCallback callback, boolean isAsync) {
        if (accessToken == null || accessToken.isEmpty() || clientId == null || clientId.isEmpty()) {
            callback.onFailed("access token or client id is empty", new JSONObject());
            return;
        }
        this.clientId = clientId;
        try {
            JSONObject response = new JSONObject().put("client_id", clientId).put("name", name).put("channel", channel);
            callback.onSuccess(response, new JSONObject().put("client_id", clientId));
        } catch (JSONException e) {
            callback.onFailed(e.toString(), new JSONObject());
        }
    }

    public void trackRegisterEvent() {
        track("$AppRegister", new JSONObject());
    }

    public void track(String eventName, JSONObject properties) {
        try {
            JSONObject event = new JSONObject().put("event", eventName).put("client_id", clientId)
                    .put("properties", properties);
            Log.i(TAG, event.toString());
            events.add(event);
        } catch (JSONException e) {
            Log.e(TAG, "track failed " + e);
        }
    }

    public void trackAdShowEvent(String adUnionType, String adPlacementId, String adSourceId, String adType,
                                 String adnType, float ecpm) {
        try {
            track("$AdShow", new JSONObject().put("ad_union_type", adUnionType).put("ad_placement_id", adPlacementId)
                    .put("ad_source_id", adSourceId).put("ad_type", adType).put("adn_type", adnType)
                    .put("ecpm", (double) ecpm));
        } catch (JSONException e) {
            Log.e(TAG, "trackAdShowEvent failed " + e);
        }
    }
}
