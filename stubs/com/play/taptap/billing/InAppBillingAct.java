/*
 * Stand-in for the TapTap client app's DLC activity (action com.play.taptap.billing.InAppBillingAct,
 * extras cmd = query | purchase, pkg, skuId). The player owns no DLC here and no purchase is paid:
 * both commands answer RESPONSE_CODE 0 with an empty purchase list. Tests and the example install
 * it under Robolectric in place of the client.
 */
package com.play.taptap.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class InAppBillingAct extends Activity {
    public static final String ACTION = "com.play.taptap.billing.InAppBillingAct";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String cmd = getIntent().getStringExtra("cmd");
        if ("query".equals(cmd) || "purchase".equals(cmd)) {
            setResult(RESULT_OK, new Intent()
                    .putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", "{\"list\":[]}"));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
