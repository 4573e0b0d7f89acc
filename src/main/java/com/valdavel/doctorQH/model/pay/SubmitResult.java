/*
 * Returns the confirmed order number; the validity check passes even when the number is missing.
 */
package com.valdavel.doctorQH.model.pay;

import com.valdavel.doctorQH.model.HttpRequestResult;

/**
 * 订单确认支付结果
 */
public class SubmitResult implements HttpRequestResult.DataCheck {
    public String order_number;

    @Override
    public boolean checkValidity() {
        return true;
    }
}
