/*
 * Stand-in for the union game SDK (sign-in and billing; no registry serves it): account switch results.
 */
package com.bytedance.ttgame.tob.optional.union.api.account;

public interface ISwitchCallback<T> {

    void onSuccess(T result);

    void onFailed(T result);

    void onLogout(T result);
}
