package com.valdavel.doctorQH.model.pay;

import android.text.TextUtils;

/**
 * 支付宝支付结果, 形如 resultStatus={9000};memo={...};result={...}
 */
public class AliPayResult {
    private String resultStatus;
    private String memo;
    private String result;

    public AliPayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        resultStatus = take(rawResult, "resultStatus", false);
        memo = take(rawResult, "memo", false);
        result = take(rawResult, "result", true);
    }

    /**
     * 取 key={value} 的值; 最后一项(result)取到最后一个 }
     */
    private static String take(String raw, String key, boolean last) {
        String prefix = key + "={";
        int start = raw.indexOf(prefix);
        if (start < 0) {
            return null;
        }
        start += prefix.length();
        int end = last ? raw.lastIndexOf('}') : raw.indexOf('}', start);
        return end < start ? null : raw.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
