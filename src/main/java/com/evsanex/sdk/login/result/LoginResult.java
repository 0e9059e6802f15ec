/*
 * Mutable account record passed to XgInitCallback.onSuccess after initialisation. Each field is
 * public and also has a plain getter and setter, so reading the field or its getter gives the same
 * value. Nothing is validated or defaulted, so unset strings are null and unset ints are 0.
 */
package com.evsanex.sdk.login.result;

public class LoginResult {
    public int age;
    public int authType;
    public String createTime;
    public String gameUserId;
    /**
     * Stored as an int rather than a boolean; what its values mean is decided outside this class.
     */
    public int isAdult;
    public int sex;
    public String unionid;
    public String uniqueId;

    public int getAge() {
        return age;
    }

    public int getAuthType() {
        return authType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public int getIsAdult() {
        return isAdult;
    }

    public int getSex() {
        return sex;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public void setIsAdult(int isAdult) {
        this.isAdult = isAdult;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
