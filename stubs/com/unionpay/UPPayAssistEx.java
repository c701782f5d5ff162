/*
 * Stand-in for the UnionPay payment plugin (com.unionpay UPPayAssistEx), a billing service that no
 * registry serves. It takes no money: startPay opens the plugin's pay screen for the order's tn,
 * and that screen answers pay_result "cancel" to the activity that started it.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {

    /** The request code the pay screen answers under. */
    public static final int REQUEST_CODE = 10;

    private UPPayAssistEx() {
    }

    /**
     * Starts the pay screen for the order tn; mode "00" is production. Answers 0 when the screen was
     * started, -1 when the context is no Activity that can receive its result.
     */
    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        if (!(context instanceof Activity)) return -1;
        Intent intent = new Intent(context, UPPayActivity.class).putExtra("tn", tn).putExtra("mode", mode);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        return 0;
    }
}
