/*
 * Wraps the trade number tn in a nested pay_infos object; validation accepts a reply even when
 * pay_infos or tn is null.
 */
package com.valdavel.doctorQH.model.pay;

import com.valdavel.doctorQH.model.HttpRequestResult;

/**
 * 银联支付信息
 */
public class UppayInfo implements HttpRequestResult.DataCheck {
    public PayInfos pay_infos;

    @Override
    public boolean checkValidity() {
        return true;
    }

    public static class PayInfos {
        public String tn;//银联交易流水号
    }
}
