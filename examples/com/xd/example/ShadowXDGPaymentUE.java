/*
 * Shadow of XDGPaymentUE's four static natives, which share one shape: a boolean result, a data
 * object and a callbackID, handed with the method's name to Host.result. Because the shapes match,
 * only the recorded name tells a pay result from a product query, a restored-purchase query or a
 * pending-purchase answer.
 */
package com.xd.example;

import com.xd.XDGPaymentUE;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records the results XDGPaymentUE hands the game through its natives. */
@Implements(XDGPaymentUE.class)
public class ShadowXDGPaymentUE {

    @Implementation
    protected static void onPayWithParamsCompleted(boolean result, Object data, int callbackID) {
        Host.result("onPayWithParamsCompleted", result, data, callbackID);
    }

    @Implementation
    protected static void onQueryWithProductIdsCompleted(boolean result, Object data, int callbackID) {
        Host.result("onQueryWithProductIdsCompleted", result, data, callbackID);
    }

    @Implementation
    protected static void onQueryRestoredPurchasesCompleted(boolean result, Object data, int callbackID) {
        Host.result("onQueryRestoredPurchasesCompleted", result, data, callbackID);
    }

    @Implementation
    protected static void onHandlePendingPurchaseCompleted(boolean result, Object data, int callbackID) {
        Host.result("onHandlePendingPurchaseCompleted", result, data, callbackID);
    }
}
