/*
 * Receives a LoginResult with a first-time flag, or an error code.
 */
package com.evsanex.sdk.login.result;

public interface XgInitCallback {

    void onSuccess(LoginResult loginResult, boolean isFirst);

    void onFailed(int errCode, String errMsg);

}
