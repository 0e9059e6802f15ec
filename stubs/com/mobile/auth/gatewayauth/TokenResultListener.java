/*
 * Stand-in for the carrier one-key login SDK (a sign-in service no registry serves): token results.
 */
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {

    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
