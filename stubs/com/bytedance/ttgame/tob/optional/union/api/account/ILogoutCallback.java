/*
 * Stand-in for the union game SDK (sign-in and billing; no registry serves it): a logout the SDK itself reports.
 */
package com.bytedance.ttgame.tob.optional.union.api.account;

public interface ILogoutCallback {

    void onLogout();
}
