// Stand-in for UnionPay's UPPayAssistEx (com.unionpay), billing, not served. startPay opens the
// stand-in pay screen com.unionpay.uppay.PayActivity for a result (request code 10), which answers
// in the extra pay_result: "cancel" (unpaid); only a test's own call to setTestPaid(true) makes it
// answer "success".
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {
    static boolean testPaid;

    /** For tests only: whether the next payments answer paid. */
    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    public static boolean isTestPaid() {
        return testPaid;
    }

    /**
     * spId, sysProvider and mode are ignored and 0 is always returned; UnionPay uses mode to
     * choose its live or test environment.
     */
    public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
        activity.startActivityForResult(new Intent(activity, PayActivity.class).putExtra("tn", orderInfo), 10);
        return 0;
    }
}
