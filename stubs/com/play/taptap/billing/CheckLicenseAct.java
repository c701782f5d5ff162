/*
 * Stand-in for the TapTap client app's licence activity (action com.play.taptap.billing.
 * CheckLicenseAct). The licence check stays in force: it answers RESULT_OK with RESPONSE_CODE
 * RESULT_NOT_LICENSED for every app. Tests and the example install it under Robolectric in place of
 * the client.
 */
package com.play.taptap.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.play.taptap.service.InAppBillingService;

public class CheckLicenseAct extends Activity {
    public static final String ACTION = "com.play.taptap.billing.CheckLicenseAct";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", InAppBillingService.RESULT_NOT_LICENSED));
        finish();
    }
}
