/*
 * Registration order with its number and two fees held as doubles; the validity check needs only
 * order_number1.
 */
package com.valdavel.doctorQH.model.pay;

import com.valdavel.doctorQH.model.HttpRequestResult;

/**
 * 挂号订单信息
 */
public class TreatOrderInfo implements HttpRequestResult.DataCheck {
    public String order_number1;//订单号
    public double fee1;//挂号费
    public double fee2;//诊疗费

    @Override
    public boolean checkValidity() {
        return order_number1 != null;
    }
}
