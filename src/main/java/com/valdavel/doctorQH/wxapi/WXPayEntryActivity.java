/*
 * Receives the WeChat SDK's pay response and forwards it to the PayOrderHelper cached under the
 * PayResp's extData key. The activity only passes its intent to the SDK with itself as the
 * handler, then finishes at once, so it shows nothing.
 */
package com.valdavel.doctorQH.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.valdavel.doctorQH.util.ApplicationConst;
import com.valdavel.doctorQH.util.PayOrderHelper;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页(微信约定: 包名.wxapi.WXPayEntryActivity), 把结果交回发起支付的 PayOrderHelper
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, ApplicationConst.APP_ID).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // A response that is not a PayResp, or whose extData finds no cached helper, is ignored.
        PayOrderHelper helper = resp instanceof PayResp ? PayOrderHelper.getCachedHelper(((PayResp) resp).extData) : null;
        if (helper == null) {
            return;
        }
        // An error code of 0 continues as success and -2 as a user cancel. Any other code
        // continues as a pay error, with the SDK's message or a default one when that message is
        // empty.
        if (resp.errCode == 0) {
            helper.continuePay(PayOrderHelper.WEIXIN_PAY_SUCCESS, null);
        } else if (resp.errCode == -2) {
            helper.continuePay(PayOrderHelper.ERROR_CANCEL, "用户取消了支付");
        } else {
            helper.continuePay(PayOrderHelper.ERROR_WEIXIN_PAY, TextUtils.isEmpty(resp.errStr) ? "微信支付失败" : resp.errStr);
        }
    }
}
