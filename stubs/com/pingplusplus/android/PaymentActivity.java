// Stand-in for the Ping++ payment activity (com.pingplusplus.android), a billing service that is
// not rebuilt here. It answers every charge unpaid: RESULT_OK with pay_result "fail". Only a
// test's own call of setPaidForTest makes it answer "success".
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    private static boolean paid;

    /** For tests only. */
    public static void setPaidForTest(boolean value) {
        paid = value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The incoming intent and its charge are never read.
        setResult(RESULT_OK, new Intent().putExtra("pay_result", paid ? "success" : "fail"));
        finish();
    }
}
