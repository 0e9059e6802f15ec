/*
 * Stand-in for the union game SDK (sign-in and billing; no registry serves it): an order handed to pay.
 */
package com.bytedance.ttgame.tob.optional.union.api.pay;

/**
 * An order's fields, each set by its own setter; GBCommonSDK's pay reads only cpOrderId.
 */
public class PayInfo {
    public int amountInCent;
    public String callbackUrl;
    public String cpOrderId;
    public String extraInfo;
    public String productDesc;
    public String productId;
    public String productName;
    public String sdkOpenId;

    public void setAmountInCent(int amountInCent) {
        this.amountInCent = amountInCent;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setSdkOpenId(String sdkOpenId) {
        this.sdkOpenId = sdkOpenId;
    }
}
