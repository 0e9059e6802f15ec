/*
 * Holds the current user's login record as a lazily created static instance and persists it as
 * JSON in the "login" shared preferences under caller-chosen keys. setReqData and setResData copy
 * fields from a fastjson object, and getLocalLoginData copies them back from a stored string. All
 * three go through setters that ignore zero ints and empty strings, so new data merges over old
 * values rather than clearing them. cleanLoginData drops the instance and wipes the preferences
 * file, and cleanGameUserId blanks the game user id directly, bypassing the setter rule.
 */
package com.evsanex.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;

import static com.evsanex.sdk.utils.Utils.isEmpty;

public class LoginData {
    public String uniqueId;
    public String gameUserId;
    public String loginType;
    public String createTime;
    public int authType;
    public int isAdult;
    public int sex;
    public int age;
    public String unionid;
    public String phoneNum;
    public String threeId;
    /**
     * After cleanLoginData nulls this field, the next getInstance call creates a fresh, empty
     * record.
     */
    public static LoginData loginData;

    //授权登录成功返回结果标识
    public static final String LOGIN_SUCCESS_DATA = "loginSuccessData";
    /**
     * Each key selects its own entry in the same "login" preferences file, so several snapshots
     * can be stored side by side.
     */
    public static final String LOGIN_REQUESR_DATA = "loginRequestData";
    //曾登录手机的唯一设备码
    public static final String GRAVITY_UNIQUEID = "gravityUniqueId";
    //权限授权结果标识
    public static final String PERMISSION_AUTHORIZE = "permissionAuthorize";

    /**
     * Callers share and mutate this one object; it is created on first use.
     */
    public static LoginData getInstance() {
        if (loginData == null) {
            loginData = new LoginData();
        }
        return loginData;
    }

    //清除所有登录数据
    public static void cleanLoginData(Activity activity) {
        // References held elsewhere keep the old values, while getInstance will return a new,
        // empty record.
        loginData = null;
        SharedPreferences loginPreferences = activity.getSharedPreferences("login", Context.MODE_PRIVATE);
        //清空登录信息
        SharedPreferences.Editor editor = loginPreferences.edit();
        // clear() removes every key in the "login" file, not only the current snapshot.
        editor.clear();
        editor.apply();
    }

    /**
     * Reads only four fields. A missing key gives null, which the setters skip, so the previous
     * value survives. When an activity and a non-empty key are given, the whole object is saved,
     * not only these four fields.
     */
    public void setReqData(JSONObject res, Activity activity, String key) {
        setPhoneNum(res.getString("phoneNum"));
        setThreeId(res.getString("threeId"));
        setLoginType(res.getString("loginType"));
        setUnionid(res.getString("unionid"));

        if (activity != null && !isEmpty(key)) {
            setLocalLoginData(activity, key);
        }
    }

    public void setResData(JSONObject res, Activity activity, String key) {
        // getIntValue returns 0 for a missing key, and the int setters ignore 0. For example, a
        // response without "age" keeps the previous age. These keys are snake_case, while the last
        // three reads below use camelCase names.
        setAuthType(res.getIntValue("auth_type"));
        setIsAdult(res.getIntValue("is_adult"));
        setSex(res.getIntValue("sex"));
        setAge(res.getIntValue("age"));
        setUniqueId(res.getString("unique_id"));
        setGameUserId(res.getString("game_userid"));
        setCreateTime(res.getString("create_time"));
        setUnionid(res.getString("unionid"));

        setPhoneNum(res.getString("phoneNum"));
        setThreeId(res.getString("threeId"));
        setLoginType(res.getString("loginType"));

        if (activity != null && !isEmpty(key)) {
            setLocalLoginData(activity, key);
        }
    }

    /**
     * Returns this same instance, unchanged when nothing is stored under the key. Values read from
     * storage pass through the setters, so stored zeros or empty strings do not overwrite current
     * fields.
     */
    public LoginData getLocalLoginData(Activity activity, String key) {

        SharedPreferences loginPreferences = activity.getSharedPreferences("login", Context.MODE_PRIVATE);
        String loginData = loginPreferences.getString(key, "");
        if (!isEmpty(loginData)) {
            LoginData data = JSONObject.parseObject(loginData, LoginData.class);
            setAuthType(data.getAuthType());
            setIsAdult(data.getIsAdult());
            setSex(data.getSex());
            setAge(data.getAge());
            setUniqueId(data.getUniqueId());
            setGameUserId(data.getGameUserId());
            setCreateTime(data.getCreateTime());
            setUnionid(data.getUnionid());

            setPhoneNum(data.getPhoneNum());
            setThreeId(data.getThreeId());
            setLoginType(data.getLoginType());
        }
        return this;
    }

    public void setLocalLoginData(Activity activity, String key) {
        // The whole object is serialized, so every field is saved under the key, replacing any
        // earlier entry for it.
        String loginData = JSONObject.toJSONString(this);
        SharedPreferences loginPreferences = activity.getSharedPreferences("login", Context.MODE_PRIVATE);

        //保存登录信息
        SharedPreferences.Editor editor = loginPreferences.edit();
        editor.putString(key, loginData);
        editor.apply();
    }
    public int getAge() {
        return age;
    }

    public int getAuthType() {
        return authType;
    }

    public int getIsAdult() {
        return isAdult;
    }

    public int getSex() {
        return sex;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getThreeId() {
        return threeId;
    }

    /**
     * Zero means "not provided" in all four int setters, so once a nonzero value is set, it can
     * never be reset to 0 through them.
     */
    public void setAge(int age) {
        if (age != 0) {
            this.age = age;
        }
    }

    public void setIsAdult(int isAdult) {
        if (isAdult != 0) {
            this.isAdult = isAdult;
        }
    }

    public void setSex(int sex) {
        if (sex != 0) {
            this.sex = sex;
        }
    }

    public void setAuthType(int authType) {
        if (authType != 0) {
            this.authType = authType;
        }
    }

    public void setCreateTime(String createTime) {
        if (!isEmpty(createTime)) {
            this.createTime = createTime;
        }
    }

    public void setGameUserId(String gameUserId) {
        if (!isEmpty(gameUserId)) {
            this.gameUserId = gameUserId;
        }
    }

    public void setLoginType(String loginType) {
        if (!isEmpty(loginType)) {
            this.loginType = loginType;
        }
    }

    public void setPhoneNum(String phoneNum) {
        if (!isEmpty(phoneNum)) {
            this.phoneNum = phoneNum;
        }
    }

    public void setUniqueId(String uniqueId) {
        if (!isEmpty(uniqueId)) {
            this.uniqueId = uniqueId;
        }
    }

    public void setUnionid(String unionid) {
        if (!isEmpty(unionid)) {
            this.unionid = unionid;
        }
    }

    /**
     * Bypasses the non-empty rule so the id can actually be blanked. A later setter call with a
     * non-empty id fills it again.
     */
    public void cleanGameUserId() {
        this.gameUserId = "";
    }

    public void setThreeId(String threeId) {
        if (!isEmpty(threeId)) {
            this.threeId = threeId;
        }
    }

    /**
     * Phone logins always return uniqueId. Other types prefer threeId and fall back to uniqueId
     * when it is empty; for example, loginType "other" with threeId null returns uniqueId, and so
     * does a null loginType.
     */
    public String getUniqueIdByLoginType(){
        if ("phone".equals(getLoginType())) {
            return uniqueId;
        }else{
            return isEmpty(threeId)?uniqueId:threeId;
        }
    }

}
