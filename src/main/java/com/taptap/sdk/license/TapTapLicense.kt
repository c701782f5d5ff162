/*
 * Public entry points for the license check, DLC purchase and query, and callback registration.
 * Each first calls TapSdkChecker.checkInitialize, returns early when it reports false, and
 * otherwise passes its arguments unchanged to TapLicenseInternal. With JvmOverloads, Java can call
 * checkLicense with or without forceCheck, which defaults to false.
 */
package com.taptap.sdk.license

import android.app.Activity
import com.taptap.sdk.initializer.api.check.TapSdkChecker
import com.taptap.sdk.license.internal.TapLicenseInternal

/**
 * TapTapLicense 用于管理Android Apk的授权
 *
 * <p>配合 {@link TapTapLicenseCallback} 使用<p/>
 *
 * <p>配合 {@link TapTapDLCCallback} 使用，可以使用DLC 内购服务</p>
 *
 */
object TapTapLicense {
  /**
   * 开启授权请求
   *
   * @param activity
   * @param forceCheck
   */
  @JvmStatic
  @JvmOverloads
  fun checkLicense(activity: Activity, forceCheck: Boolean = false) {
    // A failed check ends the call silently, and no exception is thrown here.
    if (!TapSdkChecker.checkInitialize()) {
      return
    }
    TapLicenseInternal.checkLicense(activity,forceCheck)
  }

  /**
   * 购买商品
   * @param activity
   * @param skuId
   */
  @JvmStatic
  fun purchaseDLC(activity: Activity,  skuId: String) {
    if (!TapSdkChecker.checkInitialize()) {
      return
    }
    TapLicenseInternal.purchaseDLC(activity, skuId)
  }

  @JvmStatic
  fun queryDLC(activity: Activity, skuList: List<String>) {
    if (!TapSdkChecker.checkInitialize()) {
      return
    }
    TapLicenseInternal.queryDLC(activity, skuList)
  }


  /**
   * Registration is gated too, so a callback registered before the check passes is dropped rather
   * than kept for later.
   */
  @JvmStatic
  fun registerDLCCallback(callback: TapTapDLCCallback) {
    if (!TapSdkChecker.checkInitialize()) {
      return
    }
    TapLicenseInternal.registerDLCCallback(callback)
  }

  @JvmStatic
  fun registerLicenseCallback(callback: TapTapLicenseCallback) {
    if (!TapSdkChecker.checkInitialize()) {
      return
    }
    TapLicenseInternal.registerLicenseCallback(callback)
  }
}
