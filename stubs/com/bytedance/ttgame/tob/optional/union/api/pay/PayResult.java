/*
 * Stand-in for the union game SDK (sign-in and billing; no registry serves it): a pay result.
 */
package com.bytedance.ttgame.tob.optional.union.api.pay;

public class PayResult {
    public final int code;
    public final String message;

    public PayResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "PayResult{code=" + code + ", message=" + message + "}";
    }
}
