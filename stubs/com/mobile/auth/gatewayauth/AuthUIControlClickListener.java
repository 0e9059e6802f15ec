/*
 * Stand-in for the carrier one-key login SDK (a sign-in service no registry serves): clicks on the auth page.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {

    void onClick(String code, Context context, String jsonObj);
}
