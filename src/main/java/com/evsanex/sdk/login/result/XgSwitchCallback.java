/*
 * Account switch outcome: a new login result, a logout, or an error.
 */
package com.evsanex.sdk.login.result;

public interface XgSwitchCallback {
    void onSuccess(UnionLoginResult result);

    void onLogout();

    void onFailed(int errCode, String errMsg);

}
