/*
 * Shadow of XDGAccountUE's four static natives, each handing its name and arguments, in declared
 * order, to Host.result. Login and bind results end with an untouched callbackID that ties them to
 * a request; onUserStatusChange alone has none, only a status and a user id.
 */
package com.xd.example;

import com.xd.XDGAccountUE;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records the results XDGAccountUE hands the game through its natives. */
@Implements(XDGAccountUE.class)
public class ShadowXDGAccountUE {

    @Implementation
    protected static void onLoginSuccess(Object xdgUser, int callbackID) {
        Host.result("onLoginSuccess", xdgUser, callbackID);
    }

    @Implementation
    protected static void onLoginFail(Object error, int callbackID) {
        Host.result("onLoginFail", error, callbackID);
    }

    @Implementation
    protected static void onBindComplete(boolean result, Object error, int callbackID) {
        Host.result("onBindComplete", result, error, callbackID);
    }

    @Implementation
    protected static void onUserStatusChange(int status, String userId) {
        Host.result("onUserStatusChange", status, userId);
    }
}
