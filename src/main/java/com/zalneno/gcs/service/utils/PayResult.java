/*
 * Copies the three fields of a payment result map. A missing key leaves that field null.
 */
package com.zalneno.gcs.service.utils;

import java.util.Map;

/**
 * 支付宝支付返回的结果
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    /** 9000 为支付成功 */
    public String getResultStatus() {
        // A string, so compare it with equals rather than as an int.
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
