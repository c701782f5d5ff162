/*
 * Stand-in for the TapTap client app's billing service (com.play.taptap.service.InAppBillingService
 * in the client package). The licence check stays in force: it answers every isAppLicensed with
 * RESULT_NOT_LICENSED. Tests and the example install it under Robolectric in place of the client.
 */
package com.play.taptap.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

public class InAppBillingService extends Service {
    /** The answer for an app the player holds no licence for; 0 would mean licensed. */
    public static final int RESULT_NOT_LICENSED = 1;

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public void isAppLicensed(int apiVersion, String packageName, int wakeUp, ICallback callback)
                throws RemoteException {
            if (callback != null) callback.onResultBack(RESULT_NOT_LICENSED);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
