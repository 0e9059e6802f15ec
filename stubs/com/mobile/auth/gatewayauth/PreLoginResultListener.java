/*
 * Stand-in for the carrier one-key login SDK (a sign-in service no registry serves): pre-login results.
 */
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {

    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}
