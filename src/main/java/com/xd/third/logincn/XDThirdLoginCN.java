package com.xd.third.logincn;

import android.app.Activity;

import com.xd.third.logincn.util.AliPhoneAuthApiHelper;

/**
 * The CN one-key phone sign-in module. init, run when XDCommonCore starts the module, sets up the
 * carrier auth SDK and checks whether one-key sign-in is available on this device.
 */
public final class XDThirdLoginCN {

    private XDThirdLoginCN() {
    }

    public static void init(Activity activity) {
        AliPhoneAuthApiHelper.getInstance().init(activity);
    }
}
