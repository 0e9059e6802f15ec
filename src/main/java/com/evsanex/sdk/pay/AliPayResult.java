/*
 * Turns a raw Alipay result map into three string fields, and formats them for logging or for the
 * pay callback.
 */
package com.evsanex.sdk.pay;

import android.text.TextUtils;

import com.evsanex.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class AliPayResult {
    public String resultStatus;
    public String result;
    public String memo;
    /**
     * 支付宝回调结果实体
     */
    public AliPayResult(Map<String, String> rawResult) {
        // A null map leaves all three fields null.
        if (rawResult == null) {
            return;
        }
        // Keys other than the three named ones are ignored, and a missing memo key leaves memo
        // null.
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                String memo1 = rawResult.get(key);
                // When Utils.isEmpty reports the memo empty, it is replaced with the success text,
                // so memo is never empty once the key is present.
                if (Utils.isEmpty(memo1)) memo1="支付成功";
                memo = memo1;
            }
        }
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    /**
     * @return the resultStatus
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * @return the memo
     */
    public String getMemo() {
        return memo;
    }

    /**
     * @return the result
     */
    public String getResult() {
        return result;
    }

    /**
     * Leaves out result. Key order in the output follows HashMap iteration, not the order of the
     * put calls.
     */
    public String getPayResult(){
        return new HashMap<String,String>(){{
            put("resultStatus",resultStatus);
            put("memo",memo);
        }}.toString();
    }
}
