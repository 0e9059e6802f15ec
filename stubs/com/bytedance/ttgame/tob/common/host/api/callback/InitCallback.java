/*
 * Stand-in for the union game SDK (sign-in and billing; no registry serves it): init result.
 */
package com.bytedance.ttgame.tob.common.host.api.callback;

public interface InitCallback {

    void onSuccess();

    void onFailed(int errorCode, String errorMsg);
}
