/*
 * The server's verdict on whether an order may be paid, with a message.
 */
package com.valdavel.doctorQH.model.pay;

/**
 * 订单可支付检测结果
 */
public class OpcCheckResult {
    public int result;//1 可支付
    public String message;
}
