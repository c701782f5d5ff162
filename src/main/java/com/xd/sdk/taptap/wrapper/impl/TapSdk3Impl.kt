/*
 * Adapts the TapTap SDK 3 libraries to ITapSdkFeature: bootstrap, device id (tdid) lookup, TapDB
 * analytics, login, sharing, language and web cookie clearing. init must run first. It bootstraps
 * TapBootstrap, then either starts Themis, whose callback publishes the tdid and then starts TapDB
 * with it, or fails the tdid stream and starts TapDB at once. The only instance state is a
 * BehaviorSubject holding the tdid, which fetchTdid and getCurrentTdid read. Login registers
 * callbacks on static TapTap helpers, and every outcome releases them. Anti-addiction methods do
 * nothing, and the start and payment-limit calls report success.
 */
package com.xd.sdk.taptap.wrapper.impl

import android.app.Activity
import android.content.Context
import android.util.Log
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.tapsdk.bootstrap.TapBootstrap
import com.tapsdk.bootstrap.account.TDSUser
import com.taptap.sdk.AccessToken
import com.taptap.sdk.AccountGlobalError
import com.taptap.sdk.LoginManager
import com.taptap.sdk.RegionType
import com.taptap.sdk.TapLoginHelper
import com.taptap.sdk.TapPhoneLoginManager
import com.taptap.sdk.themis.lite.ThemisLite
import com.taptap.sdk.themis.lite.ThemisLiteCallback
import com.taptapshare.TapTapShareBuilder
import com.taptapshare.TapTapShareUtil
import com.tds.common.entities.TapConfig
import com.tds.common.localize.LocalizeManager
import com.tds.common.localize.TapLanguage
import com.tds.common.utils.TapGameUtil
import com.tds.tapdb.sdk.TapDB
import com.xd.sdk.taptap.wrapper.AntiAddictionCallback
import com.xd.sdk.taptap.wrapper.ITapSdkFeature
import com.xd.sdk.taptap.wrapper.LoginCallbackWrapper
import com.xd.sdk.taptap.wrapper.LoginResult
import com.xd.sdk.taptap.wrapper.model.Config
import com.xd.sdk.taptap.wrapper.model.LanguageWrapper
import com.xd.sdk.taptap.wrapper.model.LoginOptions
import com.xd.sdk.taptap.wrapper.model.ShareOptions
import com.xd.sdk.taptap.wrapper.model.ShareResultCode
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class TapSdk3Impl : ITapSdkFeature {
    /**
     * Caches the latest tdid for late subscribers. initThemis may terminate it with onError, which
     * makes fetchTdid fail at once and getCurrentTdid return null.
     */
    private val _tdidSubject = BehaviorSubject.create<String>()

    override fun init(
        activity: Activity,
        config: Config
    ) {
        initTapBootstrap(
            activity, buildTapConfig(
                activity, config
            )
        )
        initThemis(activity, config)
    }

    override fun startAntiAddiction(
        activity: Activity, userId: String, onResult: (Result<Boolean>) -> Unit
    ) {
        // Succeeds immediately without calling any SDK, whatever the user id.
        onResult(Result.success(true))
    }

    override fun registerAntiAddictionCallback(callback: AntiAddictionCallback) {
    }

    override fun exitAntiAddiction() {
    }

    /**
     * Emits the cached tdid at once if it was already published. Otherwise it waits up to timeout
     * milliseconds and then fails with a TimeoutException. On the non-CN or ignore-key path it
     * fails straight away with the error set in initThemis.
     */
    override fun fetchTdid(timeout: Long): Single<String> =
        _tdidSubject.firstOrError().timeout(timeout, TimeUnit.MILLISECONDS)

    /**
     * Null until the Themis callback publishes a tdid, and after the subject has errored.
     */
    override fun getCurrentTdid(): String? = _tdidSubject.value

    override fun checkPaymentLimit(activity: Activity, amount: Int): Single<Boolean> =
        Single.just(true)

    override fun trackRole(roleId: String, roleName: String, roleLevel: Int, serverId: String) {
        TapDB.setServer(serverId)
        TapDB.setName(roleName)
        TapDB.setLevel(roleLevel)
    }

    override fun trackUserId(
        userId: String, properties: JSONObject?
    ) {
        TapDB.setUser(userId, properties)
    }

    override fun trackEvent(eventName: String, jsonObject: JSONObject?) {
        TapDB.trackEvent(eventName, jsonObject)
    }

    override fun getTapDBDeviceId(context: Context): String? = TapDB.getDeviceId(context)

    /**
     * False when there is no current token or its access_token is empty.
     */
    override fun isTokenActive(): Boolean =
        AccessToken.getCurrentAccessToken()?.access_token?.isNotEmpty() ?: false

    override fun isTapTapInstalled(activity: Activity): Boolean =
        TapTapShareUtil.checkTapTapInstall(activity)

    override fun setupLanguage(language: LanguageWrapper) {
        LocalizeManager.changeGameSelectedLanguage(parse(language))
    }

    /**
     * Maps the raw share code, for example -1 to NotInstalled. Any code other than -2, -1 or 0
     * becomes Unknown.
     */
    override fun share(activity: Activity, options: ShareOptions): ShareResultCode =
        when (buildShareBuilder(options).build().share(activity)) {
            -2 -> ShareResultCode.Unsupported
            -1 -> ShareResultCode.NotInstalled
            0 -> ShareResultCode.Success
            else -> ShareResultCode.Unknown
        }

    /**
     * Uses TapGameUtil here, while isTapTapInstalled checks through TapTapShareUtil.
     */
    override fun isWebLogin(activity: Activity): Boolean =
        !TapGameUtil.isTapTapInstalled(activity)

    override fun clearWebAuthCookie(context: Context) {
        // Any exception from clearing cookies is swallowed and never logged.
        runCatching {
            clearTapWebCookies(context)
        }
    }

    override fun logout() {
        runCatching {
            TDSUser.logOut()
        }.onFailure {
            // A NoClassDefFoundError, thrown when the user classes are absent at runtime, is
            // dropped silently. Other failures are logged.
            if (it !is NoClassDefFoundError) {
                Log.e("XDLogger", "TapSdkImpl logout failed", it)
            }
        }
    }

    override fun login(
        activity: Activity,
        permissions: Array<String>,
        options: LoginOptions,
        callbackWrapper: LoginCallbackWrapper
    ) {
        // Pre-approval stays set only for this attempt, because releaseLogin resets it to false.
        LoginManager.getInstance().setPreApproved(options.isPreApproved)
        // Registered before startTapLogin so that the result has a listener when it is delivered.
        TapLoginHelper.registerLoginCallback(loginCallback(callbackWrapper))
        registerPhoneLoginIfNeeded(options)
        TapLoginHelper.startTapLogin(activity, *permissions)
    }

    /**
     * Each of the three outcomes calls releaseLogin before notifying the wrapper, so the next
     * login starts with fresh registrations.
     */
    private fun loginCallback(callbackWrapper: LoginCallbackWrapper): TapLoginHelper.TapLoginResultCallback {
        return object : TapLoginHelper.TapLoginResultCallback {
            override fun onLoginCancel() {
                releaseLogin()
                callbackWrapper.onLoginResult(
                    LoginResult.Cancel
                )
            }

            override fun onLoginError(accountGlobalError: AccountGlobalError?) {
                releaseLogin()
                callbackWrapper.onLoginResult(
                    LoginResult.Error(
                        accountGlobalError ?: IllegalStateException("Unknown error during Tap login")
                    )
                )
            }

            override fun onLoginSuccess(tapAccessToken: AccessToken?) {
                releaseLogin()
                callbackWrapper.onLoginResult(
                    LoginResult.Success(
                        JSONObject().apply {
                            put("kid", tapAccessToken?.kid ?: "")
                            put("macKey", tapAccessToken?.mac_key ?: "")
                            put("scope", convert(tapAccessToken))
                        }
                    )
                )
            }

        }
    }

    /**
     * Joins the token's scope set with commas, for example {"a","b"} gives "a,b". A null token or
     * null set gives an empty string.
     */
    private fun convert(accessToken: AccessToken?) = accessToken?.scopeSet?.joinToString(",") ?: ""

    private fun buildTapDbProperties(
        config: Config, tdid: String
    ): JSONObject {
        // Parses a new JSONObject from the config's string form, so the puts below do not change
        // the config's own object.
        val properties =
            config.deviceLoginProperties?.let { JSONObject(it.toString()) } ?: JSONObject()
        // An empty tdid, which comes from a null Themis result, adds nothing. Key "device_id4"
        // sends the tdid to setCustomOAID. Any other key, such as "oaid", adds {"oaid": tdid} to
        // the properties.
        if (tdid.isNotEmpty() && config.themisOAIDKey != "be_ignore") {
            if (config.themisOAIDKey == "device_id4") {
                TapDB.setCustomOAID(tdid)
            } else {
                properties.put(config.themisOAIDKey, tdid)
            }
        }
        return properties

    }


    /**
     * The client id, client token and server URL are passed through from config unchanged.
     */
    private fun buildTapConfig(activity: Activity, config: Config): TapConfig {
        // Region type: 0 for CN, 1 for the global region
        return TapConfig.Builder().withAppContext(activity)
            .withRegionType(if (config.isCn) 0 else 1)
            .withClientId(config.clientId)
            .withClientToken(config.clientToken).withServerUrl(config.serverUrl)
            .build()
    }


    private fun registerPhoneLoginIfNeeded(options: LoginOptions) {
        val verifyToken = options.phoneVerifyToken
        val preferLoginType = options.preferLoginType
        // Registration is needed when either the verify token or the preferred login type is
        // non-empty.
        val needRegister = verifyToken.isNullOrEmpty().not() || preferLoginType.isNullOrEmpty().not()
        if (needRegister) {
            // When the SDK asks, the options' values and the supplied pk array are forwarded to
            // continueWebLogin. If phoneLoginCallback2 is null, the safe call does nothing.
            TapPhoneLoginManager.getInstance().registerClientLoginCallback2 { pk ->
                TapPhoneLoginManager.getInstance().phoneLoginCallback2?.continueWebLogin(
                    options.phoneVerifyToken,
                    options.preferLoginType,
                    *pk
                )
            }
        }
    }

    /**
     * Undoes everything login set up: the login callback, the phone callback and pre-approval.
     */
    private fun releaseLogin() {
        TapLoginHelper.unregisterLoginCallback()
        TapPhoneLoginManager.getInstance().removeClientLoginCallback()
        LoginManager.getInstance().setPreApproved(false)
    }

    private fun clearTapWebCookies(context: Context) {
        // Always uses the CN authorize URL, whatever region was configured.
        val url = RegionType.CN.authorizeUrl()
        val cookieManager = CookieManager.getInstance()
        val syncManager = CookieSyncManager.createInstance(context.applicationContext)
        val cookieString = cookieManager.getCookie(url) ?: ""
        // Overwrites each cookie name with an empty value, for example "a=1; b=2" sets "a=" and
        // "b=".
        cookieString.split(";")
            .map { it.trim().substringBefore("=") }
            .forEach { cookie ->
                cookieManager.setCookie(url, "$cookie=")
            }
        // Asynchronously removes every cookie, not only those for the authorize URL.
        cookieManager.removeAllCookies { success ->
            Log.i("XDLogger", "TapOneKeySignInHelper clearTapWebAuthCookie: remove all cookies success: $success")
        }
        syncManager.sync()
    }

    /**
     * The when has no else branch, so a new LanguageWrapper constant will not compile until it is
     * mapped. Some names differ: JP becomes JA, KR becomes KO, and ZH_CN and ZH_TW become ZH_HANS
     * and ZH_HANT.
     */
    private fun parse(language: LanguageWrapper): TapLanguage = when (language) {
        LanguageWrapper.AUTO -> TapLanguage.AUTO
        LanguageWrapper.DE -> TapLanguage.DE
        LanguageWrapper.EN -> TapLanguage.EN
        LanguageWrapper.ES -> TapLanguage.ES
        LanguageWrapper.FR -> TapLanguage.FR
        LanguageWrapper.ID -> TapLanguage.ID
        LanguageWrapper.JP -> TapLanguage.JA
        LanguageWrapper.KR -> TapLanguage.KO
        LanguageWrapper.PT -> TapLanguage.PT
        LanguageWrapper.RU -> TapLanguage.RU
        LanguageWrapper.TH -> TapLanguage.TH
        LanguageWrapper.TR -> TapLanguage.TR
        LanguageWrapper.VI -> TapLanguage.VI
        LanguageWrapper.ZH_CN -> TapLanguage.ZH_HANS
        LanguageWrapper.ZH_TW -> TapLanguage.ZH_HANT
    }

    @Suppress("TooGenericExceptionCaught")
    private fun initTapBootstrap(activity: Activity, tapConfig: TapConfig) {
        // A bootstrap failure does not stop init, so initThemis still runs afterwards.
        runCatching {
            TapBootstrap.init(activity, tapConfig)
        }.onFailure {
            if (it !is NoClassDefFoundError) Log.e("XDLogger", "TapSdkImpl init failed", it)
        }
    }

    private fun initThemis(
        activity: Activity, config: Config
    ) {
        // Outside CN no tdid is ever produced. The subject is failed so waiters do not hang, and
        // TapDB starts without one.
        if (config.isCn.not()) {
            _tdidSubject.onError(IllegalArgumentException("tdid is is disabled for non-CN regions"))
            handleNonCnInit(activity, config)
            return
        }
        if (config.themisOAIDKey == "be_ignore") {
            _tdidSubject.onError(IllegalArgumentException("tdid is disabled by ignore key"))
            handleNonCnInit(activity, config)
            return
        }
        // The tdid arrives later through themisCallback, bounded by config.tdidTimeout.
        ThemisLite.InitThemis_v3(config.xdClientId, themisCallback(activity, config), "", config.tdidTimeout)
    }

    private fun handleNonCnInit(activity: Activity, config: Config) {
        // TapDB starts only when dbEnable is set. It receives the raw deviceLoginProperties, with
        // no tdid merged in.
        if (config.dbEnable) {
            initTapDb(
                activity, config, config.deviceLoginProperties
            )
        }
    }

    private fun themisCallback(
        activity: Activity, config: Config
    ) = object : ThemisLiteCallback {
        // A null tdid is published as an empty string, so fetchTdid will emit "" instead of
        // failing.
        override fun tdidCallback(tdid: String?) {
            handleTdid(
                activity, config,
                tdid ?: ""
            )
        }

        override fun gidDataCallback(gidData: String?) {
            // don't handle 
        }
    }

    private fun handleTdid(
        activity: Activity, config: Config, tdid: String
    ) {
        // Published before TapDB starts, so tdid waiters are resolved even when dbEnable is false.
        _tdidSubject.onNext(tdid)
        // On the CN path TapDB is initialised here, after the tdid arrives. With the ignore
        // key it is initialised at once in initThemis instead.
        if (config.dbEnable) {
            initTapDb(
                activity, config, buildTapDbProperties(
                    config, tdid
                )
            )
        }
    }

    private fun initTapDb(
        activity: Activity,
        config: Config, properties: JSONObject?
    ) {
        // isCn is passed as TapDB's region flag, which matches the region chosen in
        // buildTapConfig.
        TapDB.init(
            activity,
            config.clientId,
            config.dbGameChannel,
            config.dbGameVersion,
            config.isCn,
            properties
        )
    }

    private fun buildShareBuilder(options: ShareOptions): TapTapShareBuilder {
        val shareBuilder = TapTapShareBuilder()
            .addTitle(options.title ?: "")
            .addContents(options.contents ?: "")
            .addHashtagIds(options.hashtagIds ?: "")
            .addGroupLabelId(options.groupLabelId ?: "")
        // Footer image URLs are added only when non-null. A fail URL is added only when it is
        // non-null and not blank, so "  " is skipped.
        options.footerImageUrls?.let { shareBuilder.addFooterImageUrls(it) }
        options.failUrl?.let {
            val failUrl = it.takeUnless { url -> url.isBlank() }
            failUrl?.let { url ->
                shareBuilder.addFailUrl(url)
            }
        }
        return shareBuilder
    }
}
