/*
 * Stand-in for the union game SDK (sign-in and billing; no registry serves it): account results.
 */
package com.bytedance.ttgame.tob.optional.union.api.account;

public interface IAccountCallback<T> {

    void onSuccess(T result);

    void onFailed(T result);
}
