/*
 * A single success notice with a finish flag; it has no failure method.
 */
package com.evsanex.sdk.login.result;

public interface XgPermissionAuthCallback {

    void onSuccess(boolean finish);

}
