/*
 * Stand-in for the GravityEngine analytics SDK's initialize callback (no registry serves that SDK).
 */
package cn.gravity.android;

import org.json.JSONObject;

public interface InitializeCallback {

    void onSuccess(JSONObject responseJson, JSONObject newUserInfo);

    void onFailed(String errorMsg, JSONObject responseJson);
}
