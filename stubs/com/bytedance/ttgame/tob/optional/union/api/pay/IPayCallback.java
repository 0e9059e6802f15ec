/*
 * Stand-in for the union game SDK (sign-in and billing; no registry serves it): pay results.
 */
package com.bytedance.ttgame.tob.optional.union.api.pay;

public interface IPayCallback<T> {

    void onSuccess(T result);

    void onFailed(T result);
}
