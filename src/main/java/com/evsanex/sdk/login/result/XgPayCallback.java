/*
 * Payment outcome, reported only as a success or failure text.
 */
package com.evsanex.sdk.login.result;

public interface XgPayCallback {

    void onSuccess(String successMsg);

    void onFailed(String failMsg);

}
