/*
 * Declares the TapTap SDK operations a caller uses: language setup, init, event and role tracking,
 * login, anti-addiction, payment-limit checks and sharing. Results come back in three ways: a
 * Single for tdid and payment limit, callbacks for login and anti-addiction, and a direct return
 * for share.
 */
package com.xd.sdk.taptap.wrapper

import android.app.Activity
import android.content.Context
import com.xd.sdk.taptap.wrapper.model.Config
import com.xd.sdk.taptap.wrapper.model.LanguageWrapper
import com.xd.sdk.taptap.wrapper.model.LoginOptions
import com.xd.sdk.taptap.wrapper.model.ShareOptions
import com.xd.sdk.taptap.wrapper.model.ShareResultCode
import io.reactivex.Single
import kotlin.Result
import org.json.JSONObject

interface ITapSdkFeature {
  fun setupLanguage(language: LanguageWrapper)
  fun init(activity: Activity, config: Config)
  fun trackEvent(eventName: String, jsonObject: JSONObject?)
  fun trackRole(roleId: String, roleName: String, roleLevel: Int, serverId: String)
  fun trackUserId(userId: String, properties: JSONObject?)
  fun isTokenActive(): Boolean
  /**
   * Returns at once and may give null; fetchTdid instead waits up to timeout through a Single.
   */
  fun getCurrentTdid(): String?
  fun fetchTdid(timeout: Long): Single<String>
  fun login(
    activity: Activity,
    permissions: Array<String>,
    options: LoginOptions,
    callbackWrapper: LoginCallbackWrapper
  )
  fun isTapTapInstalled(activity: Activity): Boolean
  fun isWebLogin(activity: Activity): Boolean
  fun clearWebAuthCookie(context: Context)
  fun getTapDBDeviceId(context: Context): String?
  fun registerAntiAddictionCallback(callback: AntiAddictionCallback)
  /**
   * Reports its result once through onResult as a Result; status codes go to the registered
   * AntiAddictionCallback instead.
   */
  fun startAntiAddiction(activity: Activity, userId: String, onResult:  (Result<Boolean>) -> Unit)
  fun exitAntiAddiction()
  fun logout()

  fun checkPaymentLimit(activity: Activity, amount: Int): Single<Boolean>

  fun share(activity: Activity, options: ShareOptions): ShareResultCode
}
