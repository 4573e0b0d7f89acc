/*
 * Payment method row. toString returns the name, so list widgets that print items show it. Rows
 * lacking pay_code fail validation.
 */
package com.valdavel.doctorQH.model.pay;

import com.valdavel.doctorQH.model.HttpRequestResult;

/**
 * 支付方式
 */
public class PayModelBean implements HttpRequestResult.DataCheck {
    public String pay_code;//支付方式代码
    public String pay_name;//支付方式名称

    @Override
    public boolean checkValidity() {
        return pay_code != null;
    }

    @Override
    public String toString() {
        return pay_name;
    }
}
