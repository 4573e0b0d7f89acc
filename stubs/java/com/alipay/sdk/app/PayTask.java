// Stand-in for Alipay's PayTask (com.alipay.sdk.app), billing: the real SDK needs the Alipay app or
// its web page to pay, which can't run here. It answers unpaid (the user cancelled, 6001); only a
// test's own call to setTestPaid(true) makes it answer paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static boolean testPaid;

    /** For tests only: whether the next payments answer paid. */
    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    /**
     * The activity is ignored in this stub, while Alipay's PayTask uses it to show payment.
     */
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return testPaid ? "resultStatus={9000};memo={};result={" + orderInfo + "}"
                : "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
