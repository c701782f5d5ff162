/*
 * Forwards purchases, product queries, pending purchase lookups and pending purchase handling to
 * XDGPayment on the main thread, reporting each outcome through a native *Completed method as a
 * success flag, a payload and the caller's callback ID. On success the payload is the SDK result
 * object, and on failure it is an XDGError, so native code must pick the type by the flag. The two
 * methods that build XDGPaymentParams catch exceptions and report them as an XDGError with code
 * -1.
 */
package com.xd;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.xd.sdk.common.base.XDGError;
import com.xd.sdk.payment.XDGPayment;
import com.xd.sdk.payment.api.XDGPaymentParams;
import com.xd.sdk.payment.callback.PaymentResultCallback;
import com.xd.sdk.payment.entities.XDGOrderInfo;
import com.xd.sdk.payment.entities.XDGPendingPurchase;
import com.xd.sdk.payment.entities.XDGProductInfo;

import java.util.Arrays;
import java.util.List;

public class XDGPaymentUE {

  private static final String TAG = "XDGPaymentUE";

  public static void payWithParams(
      Activity gameActivity,
      String gameOrderId,
      String productId,
      String serverId,
      String roleId,
      String exts,
      int callbackID) {
    XDGThreadHelper.runOnMainThread(
        () -> {
          // The try also covers the payWithParams call itself, so a synchronous exception from the
          // SDK is reported the same way as a builder failure.
          try {
            XDGPaymentParams params =
                XDGPaymentParams.newBuilder()
                    .setGameOrderId(gameOrderId)
                    .setProductId(productId)
                    .setServerId(serverId)
                    .setRoleId(roleId)
                    .setExt(exts)
                    .build();
            XDGPayment.payWithParams(
                gameActivity, params, new PaymentResultCallback<XDGOrderInfo>() {
                  @Override
                  public void onSuccess(XDGOrderInfo result) {
                    onPayWithParamsCompleted(true, result, callbackID);
                  }

                  @Override
                  public void onError(@NonNull XDGError error) {
                    onPayWithParamsCompleted(false, error, callbackID);
                  }
                });
          } catch (Exception e) {
            // Builds a local XDGError with code -1 and the exception message, e.g. "Construct
            // params failed: null" when getMessage() returns null.
            onPayWithParamsCompleted(
                false, new XDGError(-1, "Construct params failed: " + e.getMessage()), callbackID);
          }
        });
  }

  /**
   * Arrays.asList wraps the array rather than copying it; unlike the param-building methods there
   * is no try here, so exceptions are not turned into a callback.
   */
  public static void queryWithProductIds(String[] productIds, final int callbackID) {
    XDGThreadHelper.runOnMainThread(
        () ->
            XDGPayment.queryWithProductIds(
                Arrays.asList(productIds),
                new PaymentResultCallback<List<XDGProductInfo>>() {
                  @Override
                  public void onSuccess(List<XDGProductInfo> result) {
                    onQueryWithProductIdsCompleted(true, result, callbackID);
                  }

                  @Override
                  public void onError(XDGError error) {
                    onQueryWithProductIdsCompleted(false, error, callbackID);
                  }
                }));
  }

  /**
   * Queries through queryPendingPurchase and reports the list to
   * onQueryRestoredPurchasesCompleted.
   */
  public static void queryRestoredPurchases(final int callbackID) {
    XDGThreadHelper.runOnMainThread(
        () ->
            XDGPayment.queryPendingPurchase(
                new PaymentResultCallback<List<XDGPendingPurchase>>() {
                  @Override
                  public void onSuccess(@NonNull List<XDGPendingPurchase> result) {
                    onQueryRestoredPurchasesCompleted(true, result, callbackID);
                  }

                  @Override
                  public void onError(@NonNull XDGError error) {
                    onQueryRestoredPurchasesCompleted(false, error, callbackID);
                  }
                }));
  }

  public static void handlePendingPurchase(
      Activity gameActivity,
      String pendingPurchaseToken,
      String gameOrderId,
      String productId,
      String serverId,
      String roleId,
      String exts,
      final int callbackID) {
    XDGThreadHelper.runOnMainThread(
        () -> {
          try {
            // Same fields as payWithParams plus pendingPurchaseToken.
            XDGPaymentParams params =
                XDGPaymentParams.newBuilder()
                    .setPendingPurchaseToken(pendingPurchaseToken)
                    .setGameOrderId(gameOrderId)
                    .setProductId(productId)
                    .setServerId(serverId)
                    .setRoleId(roleId)
                    .setExt(exts)
                    .build();
            XDGPayment.handlePendingPurchase(
                gameActivity,
                params,
                new PaymentResultCallback<Object>() {
                  @Override
                  public void onSuccess(@NonNull Object result) {
                    // The success payload is typed Object, so whatever the SDK returns is passed
                    // on untouched.
                    onHandlePendingPurchaseCompleted(true, result, callbackID);
                  }

                  @Override
                  public void onError(@NonNull XDGError error) {
                    onHandlePendingPurchaseCompleted(false, error, callbackID);
                  }
                });
          } catch (Exception e) {
            onHandlePendingPurchaseCompleted(
                false, new XDGError(-1, "Construct params failed: " + e.getMessage()), callbackID);
          }
        });
  }

  /**
   * data is Object in each completion callback so one native signature accepts either the success
   * payload or an XDGError.
   */
  public static native void onPayWithParamsCompleted(boolean result, Object data, int callbackID);

  public static native void onQueryWithProductIdsCompleted(
      boolean result, Object data, int callbackID);

  public static native void onQueryRestoredPurchasesCompleted(
      boolean result, Object data, int callbackID);

  public static native void onHandlePendingPurchaseCompleted(
      boolean result, Object data, int callbackID);
}
