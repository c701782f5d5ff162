/*
 * Shadow of XDGAnnouncementUE's three static natives, each handing its name and arguments
 * unchanged to Host.result. Each ends with its callbackId as given, and the unread query reports
 * success (a boolean) and failure (an error object) as separate calls.
 */
package com.xd.example;

import com.xd.XDGAnnouncementUE;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records the results XDGAnnouncementUE hands the game through its natives. */
@Implements(XDGAnnouncementUE.class)
public class ShadowXDGAnnouncementUE {

    @Implementation
    protected static void onPageAction(int status, Object data, int callbackId) {
        Host.result("onPageAction", status, data, callbackId);
    }

    @Implementation
    protected static void onUnreadSuccess(boolean result, int callbackId) {
        Host.result("onUnreadSuccess", result, callbackId);
    }

    @Implementation
    protected static void onUnreadFail(Object error, int callbackId) {
        Host.result("onUnreadFail", error, callbackId);
    }
}
