/*
 * A phone sign-in task that hands off to verification-code sign-in as soon as login() runs. It
 * does this only when a fragment is attached to an activity. The handoff builds a
 * PhoneVerificationCodeSignInImpl with the same fragment and callback, installs it in the
 * SignInFragment host and starts it. onActivityResult does nothing.
 */
package com.xd.third.logincn.impl;

import android.app.Fragment;
import android.content.Intent;

import com.xd.sdk.account.analytics.LoginLogger;
import com.xd.sdk.account.base.AbstractSignInTask;
import com.xd.sdk.account.callback.AuthorizationCallback;
import com.xd.sdk.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.sdk.account.impl.PhoneVerificationCodeSignInImpl;
import com.xd.sdk.account.ui.SignInFragment;
import com.xd.sdk.core.log.XDLogger;
import com.xd.third.logincn.util.AliPhoneAuthApiHelper;

public class PhoneSignInImpl extends AbstractSignInTask {
    public PhoneSignInImpl(Fragment fragment, AuthorizationCallback callback) {
        super(fragment, callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private void phoneVerificationCodeLogin(String sessionState, String reason) {
        if (mFragment != null) {
            // The SMS-login-page analytics event is logged only for an
            // AuthorizationSaveThirdTokenStub callback that is not authorizing for a bind. Other
            // callbacks and bind flows skip it.
            if ((mCallback instanceof AuthorizationSaveThirdTokenStub)
                    && !((AuthorizationSaveThirdTokenStub) mCallback).isAuthorization4Bind()) {
                LoginLogger.getInstance().smsLoginPage(sessionState, reason);
            }
            PhoneVerificationCodeSignInImpl phoneVerificationCodeSignInImpl = new PhoneVerificationCodeSignInImpl(mFragment,
                    mCallback);
            // If the host fragment is not a SignInFragment, the new task is built but never
            // installed or started.
            if (mFragment instanceof SignInFragment) {
                ((SignInFragment) mFragment).updateSignInTask(phoneVerificationCodeSignInImpl);
                ((SignInFragment) mFragment).start();
            }
        }
    }

    @Override
    public void login() {
        super.login();
        XDLogger.i("[AuthorizationLogger] Phone SignIn");
        if (mFragment != null && mFragment.getActivity() != null) {
            // The session state is the literal "start", and the reason is the helper's
            // environment-disable extras.
            phoneVerificationCodeLogin("start", AliPhoneAuthApiHelper.getInstance().getEnvDisableExtras());
        }
    }
}
