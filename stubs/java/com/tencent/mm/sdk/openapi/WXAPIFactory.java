// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.*), billing, not served. It plays an installed
// WeChat whose user cancels: sendReq hands the answer back the SDK's way, by starting the app's
// <package>.wxapi.WXPayEntryActivity, whose handleIntent reads it. It answers unpaid (errCode -2);
// only a test's own call to setTestPaid(true) makes it answer paid (errCode 0).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
    private static boolean testPaid;

    /** For tests only: whether the next payments answer paid. */
    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * checkSignature is ignored here; the SDK uses it to decide whether to check the installed
     * WeChat's signature.
     */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return id != null && id.length() > 0;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                // A fixed value here; the SDK reads it from the installed WeChat.
                return 570425345;
            }

            @Override
            public boolean sendReq(PayReq req) {
                Intent intent = new Intent()
                        .setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .putExtra("wx_errCode", testPaid ? 0 : -2)
                        .putExtra("wx_prepayId", req.prepayId)
                        .putExtra("wx_extData", req.extData)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("wx_errCode")) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra("wx_errCode", -1);
                resp.errStr = resp.errCode == 0 ? null : "用户取消";
                resp.prepayId = intent.getStringExtra("wx_prepayId");
                resp.extData = intent.getStringExtra("wx_extData");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
