/*
 * Exposes static entry points of the CN third-party login module under the service name
 * "XDThirdLoginCN". Each method carries an @IscMethod name, and @Keep stops code shrinking from
 * removing or renaming the class. One-key sign-in builds an AliOneKeySignInImpl and calls its
 * login(). init forwards the activity to XDThirdLoginCN.init, and the availability and prefetch
 * checks return the AliPhoneAuthApiHelper singleton's answers.
 */
package com.xd.third.logincn.isc;

import android.app.Activity;

import androidx.annotation.Keep;

import com.xd.sdk.account.callback.IGetOneKeySignInTokenCallback;
import com.xd.sdk.common.data.model.InitParams;
import com.xd.sdk.core.isc.IscMethod;
import com.xd.sdk.core.isc.IscService;
import com.xd.third.logincn.XDThirdLoginCN;
import com.xd.third.logincn.impl.AliOneKeySignInImpl;
import com.xd.third.logincn.util.AliPhoneAuthApiHelper;

@IscService(value = "XDThirdLoginCN")
@Keep
public class IscThirdLoginCNService {

    @IscMethod(value = "startAliOneKeySignIn")
    public static void startAliOneKeySignIn(Activity activity, String[] scopes, IGetOneKeySignInTokenCallback callback) {
        // The outcome of the sign-in reaches the caller only through the supplied callback, since
        // this method returns nothing.
        AliOneKeySignInImpl task = new AliOneKeySignInImpl(activity, scopes, callback);
        task.login();
    }

    @IscMethod(value = "init")
    public static void init(Activity activity, InitParams params) {
        XDThirdLoginCN.init(activity);
    }

    @IscMethod(value = "isEnvAvailable")
    public static boolean isEnvAvailable() {
        // Each check below asks the shared helper singleton on every call, and nothing is cached
        // here.
        return AliPhoneAuthApiHelper.getInstance().isEnvAvailable();
    }

    @IscMethod(value = "isCurrentProcessEnvAvailable")
    public static boolean isCurrentProcessEnvAvailable() {
        return AliPhoneAuthApiHelper.getInstance().isCurrentProcessEnvAvailable();
    }

    @IscMethod(value = "isHasPrefetchNumber")
    public static boolean isHasPrefetchNumber() {
        return AliPhoneAuthApiHelper.getInstance().isHasPrefetchNumber();
    }

}
