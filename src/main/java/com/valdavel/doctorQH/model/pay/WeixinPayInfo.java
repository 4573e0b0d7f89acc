/*
 * Holds the parameters a Weixin payment call needs, nested under pay_infos.
 */
package com.valdavel.doctorQH.model.pay;

import android.text.TextUtils;

import com.valdavel.doctorQH.model.HttpRequestResult;

/**
 * 微信支付信息
 */
public class WeixinPayInfo implements HttpRequestResult.DataCheck {
    public PayInfos pay_infos;

    @Override
    public boolean checkValidity() {
        // Valid only when pay_infos exists and appId, prepayId and sign are all non-empty; the
        // other four fields are not checked.
        return pay_infos != null && !TextUtils.isEmpty(pay_infos.appId) && !TextUtils.isEmpty(pay_infos.prepayId)
                && !TextUtils.isEmpty(pay_infos.sign);
    }

    public static class PayInfos {
        public String appId;
        public String partnerId;
        public String prepayId;
        public String nonceStr;
        public String timeStamp;
        public String packageValue;
        public String sign;
    }
}
