/*
 * Mutable profile record passed to the success methods of XgLoginCallback and XgSwitchCallback,
 * holding an age type, avatar URL, nickname and open id with no validation.
 */
package com.evsanex.sdk.login.result;

public class UnionLoginResult {
    public int ageType;
    public String avatarUrl;
    public String nickName;
    /**
     * The accessors keep the underscore, so they are named getOpen_id and setOpen_id.
     */
    public String open_id;

    public int getAgeType() {
        return ageType;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOpen_id() {
        return open_id;
    }

    public void setAgeType(int ageType) {
        this.ageType = ageType;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOpen_id(String open_id) {
        this.open_id = open_id;
    }
}
