// Stand-in for the TapTap client's billing callback: the answer of isAppLicensed, 0 = licensed.
// ICallback.java beside it is the Java that the AIDL compiler makes from it.
package com.play.taptap.service;

interface ICallback {
    void onResultBack(int code);
}
