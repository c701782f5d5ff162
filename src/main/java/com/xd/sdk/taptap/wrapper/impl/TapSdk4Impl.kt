/*
 * Adapts the TapTap SDK's login, compliance, event tracking, sharing and device-id services to the
 * ITapSdkFeature interface. init must run first: it builds core and per-module options from one
 * Config, starts the SDK, then registers for tdid updates, which feed a BehaviorSubject that
 * fetchTdid and getCurrentTdid read. Callback-style SDK results become wrapper types: login
 * outcomes become LoginResult with a token JSON, compliance codes become AntiAddictionCode,
 * payment checks become a Single<Boolean> and share return codes become ShareResultCode. Language
 * choices pass through one mapping, used both at init and by setupLanguage.
 */
package com.xd.sdk.taptap.wrapper.impl

import io.reactivex.SingleEmitter
import io.reactivex.subjects.BehaviorSubject

import android.app.Activity
import android.content.Context

import com.taptap.sdk.common.services.GidService
import com.taptap.sdk.compliance.TapTapCompliance
import com.taptap.sdk.compliance.TapTapComplianceCallback
import com.taptap.sdk.compliance.bean.CheckPaymentResult
import com.taptap.sdk.compliance.option.TapTapComplianceOptions
import com.taptap.sdk.core.TapTapEvent
import com.taptap.sdk.core.TapTapEventOptions
import com.taptap.sdk.core.TapTapLanguage
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkBaseOptions
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.AccessToken
import com.taptap.sdk.login.TapFirstPartyLoginOptions
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.TapTapFirstPartyLogin
import com.taptap.sdk.login.TapTapLogin
import com.taptap.sdk.login.impl.data.model.LoginTypes
import com.taptap.sdk.servicemanager.ServiceManager
import com.taptap.sdk.share.TapTapShareBuilder
import com.taptap.sdk.share.utils.TapTapShareUtil
import com.xd.sdk.taptap.wrapper.AntiAddictionCallback
import com.xd.sdk.taptap.wrapper.AntiAddictionCode
import com.xd.sdk.taptap.wrapper.ITapSdkFeature
import com.xd.sdk.taptap.wrapper.LoginCallbackWrapper
import com.xd.sdk.taptap.wrapper.LoginResult
import com.xd.sdk.taptap.wrapper.model.Config
import com.xd.sdk.taptap.wrapper.model.LanguageWrapper
import com.xd.sdk.taptap.wrapper.model.LoginOptions
import com.xd.sdk.taptap.wrapper.model.ShareOptions
import com.xd.sdk.taptap.wrapper.model.ShareResultCode

import io.reactivex.Single

import java.util.concurrent.TimeUnit

import kotlin.Result

import org.json.JSONObject

class TapSdk4Impl : ITapSdkFeature {

  /**
   * Replays the latest tdid to each new subscriber, so a fetchTdid made after an update gets it at
   * once. Once registerTdid calls onError, the subject is terminal: later fetchTdid calls fail at
   * once with that error and value returns null.
   */
  private val _tdidSubject = BehaviorSubject.create<String>()

  private fun buildFirstPartyLoginOptions(options: LoginOptions): TapFirstPartyLoginOptions {
    return TapFirstPartyLoginOptions.Builder()
      .isPreApproved(options.isPreApproved)
      .apply {
        // A null or blank token is skipped, so the builder keeps its default.
        options.phoneVerifyToken?.takeIf { it.isNotBlank() }?.let { token ->
          setPhoneVerifyToken(token)
        }
      }
      .apply {
        options.preferLoginType?.let { setPreferLoginType(it) }
      }
      .build()
  }

  private fun buildInitOptions(config: Config): Array<TapTapSdkBaseOptions> {
    val options = mutableListOf<TapTapSdkBaseOptions>()

    // The compliance module is added only when both isCn and antiEnable are true; the event
    // options below are always added, so the array holds one or two entries.
    if (config.isCn && config.antiEnable) {
      options.add(TapTapComplianceOptions(config.antiShowSwitchAccount, config.antiUseAgeRange))
    }

    // Reflection-based OAID is disabled only when themisOAIDKey equals "device_id4" exactly.
    options.add(
      TapTapEventOptions.builder()
        .channel(config.dbGameChannel)
        .enableTapTapEvent(config.dbEnable)
        .overrideBuiltInParameters(true)
        .autoIAPEventEnabled(false)
        .setOaidCert(config.oAIDCert)
        .disableReflectionOAID(config.themisOAIDKey == "device_id4")
        .apply {
          // Extra properties are set only when the config provides them.
          config.deviceLoginProperties?.let {
            properties(it)
          }
        }
        .build()
    )
    return options.toTypedArray()
  }

  /**
   * Builds a JSONObject by running the given block with the new object as receiver.
   */
  private fun buildJson(builder: JSONObject.() -> Unit): JSONObject {
    return JSONObject().apply(builder)
  }

  @Suppress("USELESS_ELVIS")
  private fun buildShareBuilder(options: ShareOptions): TapTapShareBuilder {
    // Null text fields become empty strings before they reach the share builder; footerImageUrls
    // is passed unchanged.
    val builder = TapTapShareBuilder()
      .addTitle(options.title ?: "")
      .addContents(options.contents ?: "")
      .addHashtagIds(options.hashtagIds ?: "")
      .addGroupLabelId(options.groupLabelId ?: "")
      .addFooterImageUrls(options.footerImageUrls)

    // failUrl is added only when it is non-blank.
    options.failUrl?.takeIf { it.isNotBlank() }?.let { builder.addFailUrl(it) }
    return builder
  }

  private fun buildTapSdkOptions(config: Config): TapTapSdkOptions {
    // serviceType is 0 for CN configs and 1 for all others.
    return TapTapSdkOptions(
      clientId = config.clientId,
      clientToken = config.clientToken,
      serviceType = if (config.isCn) 0 else 1,
      gameVersion = config.dbGameVersion,
      enableLog = config.enableLog,
      preferredLanguage = parse(config.languageWrapper),
    )
  }

  @Suppress("DEPRECATION")
  private fun convert(accessToken: AccessToken?): String {
    // Joins the token's scopes with commas, so ["public_profile", "user_friends"] gives
    // "public_profile,user_friends"; a null token or null scopes gives "".
    return accessToken?.scopes?.joinToString(",").orEmpty()
  }

  /**
   * Checking isDisposed first means nothing is emitted after the subscriber has gone; RxJava would
   * otherwise route that late error to its global error handler.
   */
  private fun emitError(emitter: SingleEmitter<Boolean>, exception: Throwable) {
    if (!emitter.isDisposed) {
      emitter.onError(exception)
    }
  }

  /**
   * Same disposal guard as emitError, emitting true.
   */
  private fun emitSuccess(emitter: SingleEmitter<Boolean>) {
    if (!emitter.isDisposed) {
      emitter.onSuccess(true)
    }
  }

  @Suppress("DEPRECATION")
  private fun loginCallback(callbackWrapper: LoginCallbackWrapper): TapTapCallback<TapTapAccount> {
    // Each SDK outcome maps to one LoginResult: cancel to Cancel, failure to Error with the SDK
    // exception, success to Success with token fields.
    return object : TapTapCallback<TapTapAccount> {
      override fun onCancel() {
        super.onCancel()
        callbackWrapper.onLoginResult(LoginResult.Cancel)
      }

      override fun onFail(exception: TapTapException) {
        callbackWrapper.onLoginResult(LoginResult.Error(exception))
      }

      override fun onSuccess(result: TapTapAccount) {
        callbackWrapper.onLoginResult(
          LoginResult.Success(
            buildJson {
              // The success JSON carries kid, macKey and the comma-joined scope string from
              // convert.
              put("kid", result.accessToken.kid)
              put("macKey", result.accessToken.macKey)
              put("scope", convert(result.accessToken))
            }
          )
        )
      }
    }
  }

  /**
   * The when is exhaustive, so a new LanguageWrapper constant will not compile without a branch
   * here; JP, KR, ZH_CN and ZH_TW map to JA, KO, ZH_HANS and ZH_HANT.
   */
  private fun parse(language: LanguageWrapper): TapTapLanguage {
    return when (language) {
      LanguageWrapper.AUTO -> TapTapLanguage.AUTO
      LanguageWrapper.DE -> TapTapLanguage.DE
      LanguageWrapper.EN -> TapTapLanguage.EN
      LanguageWrapper.ES -> TapTapLanguage.ES
      LanguageWrapper.FR -> TapTapLanguage.FR
      LanguageWrapper.ID -> TapTapLanguage.ID
      LanguageWrapper.JP -> TapTapLanguage.JA
      LanguageWrapper.KR -> TapTapLanguage.KO
      LanguageWrapper.PT -> TapTapLanguage.PT
      LanguageWrapper.RU -> TapTapLanguage.RU
      LanguageWrapper.TH -> TapTapLanguage.TH
      LanguageWrapper.TR -> TapTapLanguage.TR
      LanguageWrapper.VI -> TapTapLanguage.VI
      LanguageWrapper.ZH_CN -> TapTapLanguage.ZH_HANS
      LanguageWrapper.ZH_TW -> TapTapLanguage.ZH_HANT
    }
  }

  /**
   * Any of the three failure paths ends the subject with IllegalArgumentException: a non-CN
   * config, a themisOAIDKey of "be_ignore", or no GidService.
   */
  private fun registerTdid(config: Config) {
    if (!config.isCn) {
      _tdidSubject.onError(IllegalArgumentException("tdid is is disabled for non-CN regions"))
      return
    }

    if (config.themisOAIDKey == "be_ignore") {
      _tdidSubject.onError(IllegalArgumentException("tdid is disabled by ignore key"))
      return
    }

    // When the service exists, every tdid it reports is pushed with onNext, so value always holds
    // the newest one.
    ServiceManager.getService(GidService::class.java)?.run {
      registerTdidCallback(object : GidService.TdidCallback {
        override fun onTdidUpdated(tdid: String) {
          _tdidSubject.onNext(tdid)
        }
      })
    } ?: _tdidSubject.onError(IllegalArgumentException("tdid service is null"))
  }

  /**
   * Maps compliance codes to typed results while keeping the raw code, e.g. 1050 gives
   * DurationLimit(1050); any unlisted code such as 1234 gives Unknown(1234).
   */
  private fun toAntiAddictionCode(code: Int): AntiAddictionCode {
    return when (code) {
      1200 -> AntiAddictionCode.InvalidClientOrNetworkError(code)
      9002 -> AntiAddictionCode.RealNameStop(code)
      1001 -> AntiAddictionCode.SwitchAccount(code)
      1100 -> AntiAddictionCode.AgeLimit(code)
      1030 -> AntiAddictionCode.PeriodRestrict(code)
      1050 -> AntiAddictionCode.DurationLimit(code)
      1000 -> AntiAddictionCode.Exited(code)
      500 -> AntiAddictionCode.LoginSuccess(code)
      else -> AntiAddictionCode.Unknown(code)
    }
  }

  override fun checkPaymentLimit(activity: Activity, amount: Int): Single<Boolean> {
    // Single.create is cold, so each subscription starts a new payment check. A cancel becomes an
    // error with message "onCancel", and a result whose status is false becomes an error carrying
    // its description.
    return Single.create<Boolean> { emitter ->
      TapTapCompliance.checkPaymentLimit(
        activity,
        amount,
        object : TapTapCallback<CheckPaymentResult> {
          override fun onCancel() {
            super.onCancel()
            emitError(emitter, TapTapException("onCancel"))
          }

          override fun onFail(exception: TapTapException) {
            emitError(emitter, exception)
          }

          override fun onSuccess(result: CheckPaymentResult) {
            if (result.status) {
              emitSuccess(emitter)
            } else {
              emitError(emitter, TapTapException(result.description))
            }
          }
        })
    }
  }

  /**
   * Uses the same TapTapLogin.logout as logout(), but leaves the event user in place.
   */
  override fun clearWebAuthCookie(context: Context) {
    TapTapLogin.logout()
  }

  override fun exitAntiAddiction() {
    TapTapCompliance.exit()
  }

  override fun fetchTdid(timeout: Long): Single<String> {
    // Takes the first value the subject holds or receives, or fails if it has errored. The timeout
    // is in milliseconds, so 3000 gives a TimeoutException after three seconds with no tdid.
    return _tdidSubject.firstOrError().timeout(timeout, TimeUnit.MILLISECONDS)
  }

  override fun getCurrentTdid(): String? {
    // Null before the first tdid arrives and after the subject has errored.
    return _tdidSubject.value
  }

  override fun getTapDBDeviceId(context: Context): String? {
    return TapTapEvent.getDeviceId()
  }

  override fun init(activity: Activity, config: Config) {
    val sdkOptions = buildTapSdkOptions(config)
    val initOptions = buildInitOptions(config)
    // The spread operator passes the option array as varargs; registerTdid comes after
    // TapTapSdk.init, so the GidService lookup happens once the SDK is started.
    TapTapSdk.init(activity, sdkOptions, *initOptions)
    registerTdid(config)
  }

  override fun isTapTapInstalled(activity: Activity): Boolean {
    return TapTapShareUtil.checkTapTapInstall(activity)
  }

  override fun isTokenActive(): Boolean {
    // Counts as active whenever a current account object exists.
    return TapTapLogin.getCurrentTapAccount() != null
  }

  override fun isWebLogin(activity: Activity): Boolean {
    // True only when the first-party login type reported for this activity is WEB.
    return TapTapFirstPartyLogin.getLoginType(activity) == LoginTypes.WEB
  }

  override fun login(
    activity: Activity,
    permissions: Array<String>,
    options: LoginOptions,
    callbackWrapper: LoginCallbackWrapper
  ) {
    // The SDK call takes permissions before the activity.
    TapTapFirstPartyLogin.login(
      permissions,
      activity,
      buildFirstPartyLoginOptions(options),
      loginCallback(callbackWrapper),
    )
  }

  override fun logout() {
    // Also clears the user set on the event module by trackUserId.
    TapTapLogin.logout()
    TapTapEvent.clearUser()
  }

  override fun registerAntiAddictionCallback(callback: AntiAddictionCallback) {
    // Each compliance code is converted by toAntiAddictionCode, and extra, which may be null, is
    // passed on unchanged.
    TapTapCompliance.registerComplianceCallback(object : TapTapComplianceCallback {
      override fun onComplianceResult(code: Int, extra: Map<String, Any>?) {
        callback.onCallback(toAntiAddictionCode(code), extra)
      }
    })
  }

  override fun setupLanguage(language: LanguageWrapper) {
    TapTapSdk.setPreferredLanguage(parse(language))
  }

  override fun share(activity: Activity, options: ShareOptions): ShareResultCode {
    // Raw share results map as -2 to Unsupported, -1 to NotInstalled and 0 to Success; any other
    // value, e.g. 3, gives Unknown.
    return when (buildShareBuilder(options).build().share(activity)) {
      -2 -> ShareResultCode.Unsupported
      -1 -> ShareResultCode.NotInstalled
      0 -> ShareResultCode.Success
      else -> ShareResultCode.Unknown
    }
  }

  override fun startAntiAddiction(
    activity: Activity,
    userId: String,
    onResult: (Result<Boolean>) -> Unit
  ) {
    TapTapCompliance.startup(activity, userId)
  }

  override fun trackEvent(eventName: String, jsonObject: JSONObject?) {
    // A null jsonObject is passed straight to the SDK.
    TapTapEvent.logEvent(eventName, jsonObject)
  }

  override fun trackRole(roleId: String, roleName: String, roleLevel: Int, serverId: String) {
    // Sends two calls in order: userInitialize with first_server, then userUpdate; e.g. serverId
    // "s1", roleName "hero", level 5 gives {"current_server":"s1","user_name":"hero","level":5}.
    TapTapEvent.userInitialize(JSONObject().apply {
      put("first_server", serverId)
    })

    TapTapEvent.userUpdate(JSONObject().apply {
      put("current_server", serverId)
      put("user_name", roleName)
      put("level", roleLevel)
    })
  }

  override fun trackUserId(userId: String, properties: JSONObject?) {
    // Properties may be null and are forwarded as given.
    TapTapEvent.setUserId(userId, properties)
  }
}
