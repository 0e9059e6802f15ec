/*
 * Login outcome: a UnionLoginResult on success, otherwise code and message.
 */
package com.evsanex.sdk.login.result;

public interface XgLoginCallback {

    void onSuccess(UnionLoginResult result);

    void onFailed(int errCode, String errMsg);

}
