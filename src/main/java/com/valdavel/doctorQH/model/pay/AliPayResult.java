/*
 * Pulls the status code out of the raw payment result string.
 */
package com.valdavel.doctorQH.model.pay;

/**
 * 支付宝支付结果, 形如 resultStatus={9000};memo={...};result={...}
 */
public class AliPayResult {
    private String resultStatus;

    public AliPayResult(String rawResult) {
        String prefix = "resultStatus={";
        // For "resultStatus={9000};memo={}", start is 0 and the first '}' after it is at 18, so
        // stripping the 14-character prefix leaves "9000". Null input, a missing prefix or a
        // missing closing brace leaves the status null.
        int start = rawResult == null ? -1 : rawResult.indexOf(prefix);
        int end = start < 0 ? -1 : rawResult.indexOf('}', start);
        if (end > 0) {
            resultStatus = rawResult.substring(start + prefix.length(), end);
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
