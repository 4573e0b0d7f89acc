/*
 * Holds the order string from the server; the validity check accepts any reply, even one without
 * pay_info.
 */
package com.valdavel.doctorQH.model.pay;

import com.valdavel.doctorQH.model.HttpRequestResult;

/**
 * 支付宝支付信息
 */
public class AliPayInfo implements HttpRequestResult.DataCheck {
    public String pay_info;//支付宝订单串

    @Override
    public boolean checkValidity() {
        return true;
    }
}
