/*
 * Reports whether the account is a VIP, or a failure message.
 */
package com.evsanex.sdk.login.result;

public interface XgCheckSVipCallback {

    void onSuccess(boolean isVIP);

    void onFailed(String msg);

}
