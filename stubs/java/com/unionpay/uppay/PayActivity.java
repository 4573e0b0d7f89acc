// Stand-in for UnionPay's pay screen (com.unionpay.uppay), billing, not served: it pays nothing and
// returns at once with pay_result "cancel", or "success" when a test called
// UPPayAssistEx.setTestPaid(true).
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", UPPayAssistEx.isTestPaid() ? "success" : "cancel"));
        finish();
    }
}
