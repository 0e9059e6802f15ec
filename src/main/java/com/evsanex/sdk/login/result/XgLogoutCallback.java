/*
 * Logout outcome: a bare success, or an error code and message.
 */
package com.evsanex.sdk.login.result;

public interface XgLogoutCallback {

    void onSuccess();

    void onFailed(int errCode, String errMsg);

}
