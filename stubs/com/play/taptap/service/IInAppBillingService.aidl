// Stand-in for the TapTap client's billing service interface, in the shape the license module
// calls it. IInAppBillingService.java beside it is the Java that the AIDL compiler makes from it.
package com.play.taptap.service;

import com.play.taptap.service.ICallback;

interface IInAppBillingService {
    void isAppLicensed(int apiVersion, String packageName, int wakeUp, ICallback callback);
}
