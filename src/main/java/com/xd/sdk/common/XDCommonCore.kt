/*
 * Runs the SDK's start-up and exposes its common features through one lazily created singleton.
 * initSDK passes to sdkInit, which rejects a repeat once the initialized flag is set, then does
 * basic setup and checks that the config file is in assets. It loads that config and waits for the
 * agreement check before calling initAfterAgreementAgreed. That step starts the device, region,
 * TapSDK, tracker and optional-module work, sets initialized and reports success, then starts the
 * web preload, config upload, IP region lookup and push-id update. The optional modules are found
 * by class name and reached later by service name through IscServiceManager.
 */
package com.xd.sdk.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.xd.sdk.common.base.AbstractSubscriber
import com.xd.sdk.common.base.NetRespObserver
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.bean.XDGRegionInfo
import com.xd.sdk.common.callback.OnNetReqResultListener
import com.xd.sdk.common.callback.WebActionCallback
import com.xd.sdk.common.callback.XDGInitCallback
import com.xd.sdk.common.data.model.DeviceConfig
import com.xd.sdk.common.data.model.DevicePreferencesConfig
import com.xd.sdk.common.data.model.InitParams
import com.xd.sdk.common.entities.RoleInfo
import com.xd.sdk.common.entities.UploadConfigWrapper
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.common.net.Api
import com.xd.sdk.common.net.CommonApiManager
import com.xd.sdk.common.net.CommonParameterManager
import com.xd.sdk.common.tracker.ads.ADsSdkHelper
import com.xd.sdk.common.utils.AgreementManager
import com.xd.sdk.common.utils.CurrentSessionDataManager
import com.xd.sdk.common.utils.D4MUtils
import com.xd.sdk.common.utils.ExceptionUtils
import com.xd.sdk.common.utils.GUIDHelper
import com.xd.sdk.common.utils.LocalCacheManager
import com.xd.sdk.common.utils.LocationUtils
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.TencentApiUtils
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.common.utils.XDGBHelper
import com.xd.sdk.core.analytics.EventTrackerManager
import com.xd.sdk.core.analytics.aliyun.CloudLogHelper
import com.xd.sdk.core.isc.IscException
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.CheckClickHelper
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.GoogleAdsIdUtils
import com.xd.sdk.core.utils.LifeUtil
import com.xd.sdk.core.utils.ToastUtils
import com.xd.sdk.taptap.wrapper.TapSDKWrapper
import com.xd.sdk.taptap.wrapper.model.Config
import com.xd.sdk.taptap.wrapper.model.LanguageWrapper
import com.xd.sdk.web.WebRequest
import com.xd.sdk.web.bean.WebParams
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class XDCommonCore private constructor() : ICommonFeatures {

    /**
     * Each object holds a manifest meta-data key. initXDModuleLib reads that key to decide whether
     * to start the module; there are seven modules in all.
     */
    sealed class Module(val moduleLoaderName: String) {

        object Push : Module("com.xd.sdk.push.loader")

        object Account : Module("com.xd.sdk.account.loader")

        object Payment : Module("com.xd.sdk.payment.loader")

        object ThirdLogin : Module("com.xd.third.login.loader")

        object ThirdLoginCN : Module("com.xd.third.logincn.loader")

        object ThirdTrack : Module("com.xd.third.track.loader")

        object CNShare : Module("com.xd.share.cn.loader")
    }

    companion object {
        /**
         * Built on first access under a lock. The constructor is private, so this is the only
         * instance.
         */
        val instance: XDCommonCore by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            XDCommonCore()
        }

        /**
         * The same object as instance, for the callers that ask for it as a function.
         */
        @JvmStatic
        @JvmName("sharedInstance")
        fun getInstance(): XDCommonCore = instance
    }

    /**
     * Stays false until initAfterAgreementAgreed runs. Once it is true, sdkInit refuses another
     * init, and isInitialized and storeReview read it.
     */
    private var initialized = false

    /**
     * Runs the fetch on an io thread and delivers on the main thread. The subscriber ignores both
     * values it gets, so this call keeps no result of its own.
     */
    private fun fetchGoogleAdsIdAsync() {
        //在子线程初始化
        GoogleAdsIdUtils.fetchGoogleAdsIdAsync(LifeUtil.getApp())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AbstractSubscriber { _, _ ->
            })
    }

    /**
     * Inside map, on the io thread, each result is tagged as "ip" and cached before it reaches the
     * listener on the main thread. A failed request is never cached.
     */
    private fun fetchIpRegionInfo(onRegionInfoResultListener: OnNetReqResultListener<XDGRegionInfo>) {
        Api.getInstance().getIpApiService().areaInformation
            .map {
                it.locationInfoType = "ip"
                LocalCacheManager.saveRegionInfo(it)
                it
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(onRegionInfoResultListener))
    }

    /**
     * Runs only from the agreement-check callback in sdkInit. It first sets the local location as
     * the session region, and the IP lookup below may later replace it. Success is reported before
     * the web preload, config upload, IP region and push-id steps, so their outcome never changes
     * what the callback receives.
     */
    internal fun initAfterAgreementAgreed(
        activity: Activity,
        initParams: InitParams,
        callback: XDGInitCallback?
    ) {
        //准备完成后再请求，在initAfterAgreementAgreed调用
        fetchGoogleAdsIdAsync()

        // Runs before initOtherComponent, so the common parameters are set up before TapSDK, the
        // trackers and the modules start.
        CommonParameterManager.getInstance().initAfterAgreementAgreed()

        // 初始化不变的设备属性
        CloudLogHelper.initImmutableDeviceProperties()

        //local位置
        CurrentSessionDataManager.getInstance()
            .setCurrentRegionInfo(LocationUtils.getLocalLocationParam(activity))

        AgreementManager.getInstance().updateDevicePreferences()

        initOtherComponent(activity, initParams)

        TencentApiUtils.setIsPermissionGranted(true)
        // Set before the callback, so a caller that checks isInitialized inside initCallback
        // already sees true.
        initialized = true
        callback?.initCallback(true, "")

        // 预加载网页
        if (!XDConfigManager.getInstance().isDisableWebPreload()) {
            // Preloads the URL from config, and only when config does not disable preloading.
            val builder = WebParams.newBuilder()
                .activity(activity)
                .url(XDConfigManager.getInstance().getWebPreloadUrl())
            WebRequest.preloadWebPage(builder.build())
        }

        // 上报当前的工程配置
        uploadCurrentConfigParams(activity)

        // Only outside the CN region. A successful lookup replaces the local region set above. On
        // failure the last cached IP region is used if one exists; otherwise the local region
        // stays.
        if (!XDConfigManager.getInstance().isRegionTypeCN()) {
            //IP地区
            fetchIpRegionInfo(object : OnNetReqResultListener<XDGRegionInfo> {
                override fun onSuccess(xdgRegionInfo: XDGRegionInfo) {
                    CurrentSessionDataManager.getInstance().setCurrentRegionInfo(xdgRegionInfo)
                }

                override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("fetchIpRegionInfo error:${xdgError.message}")
                    }
                    // This cache is filled only by a past successful fetchIpRegionInfo.
                    LocalCacheManager.getRegionInfoCache()?.let {
                        CurrentSessionDataManager.getInstance().setCurrentRegionInfo(it)
                    }
                }
            })
        }
        //从网络获取到了pushId更新设备信息
        updateDeviceReferenceOnFetchPushId(activity)
    }

    /**
     * init ISC module
     */
    private fun initModule(
        activity: Activity,
        initParams: InitParams,
        iscClassName: String,
        serviceSimpleName: String
    ) {
        // Loads the module's class by name and registers it. It then calls "init" with the
        // activity and initParams on the service found under serviceSimpleName. A missing class or
        // an ISC error is logged and skipped. Any other exception reaches the catch-all in
        // initXDModuleLib and stops the modules after this one.
        try {
            val clz = Class.forName(iscClassName)
            IscServiceManager.register(clz)
            IscServiceManager.getService(serviceSimpleName)
                .getMethod("init")
                .call<Unit>(activity, initParams)
            XDLogger.i("init $serviceSimpleName success")
        } catch (e: ClassNotFoundException) {
            XDLogger.w("init $serviceSimpleName failed:  ${e.message}")
        } catch (e: IscException) {
            XDLogger.w("init $serviceSimpleName failed:  ${e.message}")
        }
    }

    /**
     * Order: the XDGBHelper lifecycle, the device login properties, XDGBHelper init, TapSDK init,
     * the tdid fetch, EventTrackerManager, and last the optional modules.
     */
    private fun initOtherComponent(activity: Activity, initParams: InitParams) {

        XDGBHelper.getInstance().onCreate(activity.applicationContext)

        // When initParams supplies an object, put writes into that same object. In the CN region
        // the ads click id is added as "device_id6".
        val dbLoginProperties = initParams.dbProperties ?: JSONObject()
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            dbLoginProperties.put("device_id6", ADsSdkHelper.getClickId(activity))
        }

        val tapSdkConfig = XDConfigManager.getInstance().xdConfig?.tapSdkConfig
        // The properties are stored on tapDBConfig, and the Config below reads them back through
        // it.tapDBConfig.
        tapSdkConfig?.tapDBConfig?.deviceLoginProperties = dbLoginProperties

        // The same channel name goes to XDGBHelper and into the TapSDK Config.
        val retainChannelName = ADsSdkHelper.getChannelName(activity)
        XDGBHelper.getInstance().init(activity, retainChannelName)

        // TapSDK is initialized only when config has a tapSdkConfig. Missing strings become "",
        // and a missing tapDB enable flag counts as true.
        tapSdkConfig?.let {
            TapSDKWrapper.init(
                activity,
                Config(
                    XDConfigManager.getInstance().getXDClientId(),
                    it.clientId ?: "",
                    it.clientToken ?: "",
                    it.serverUrl ?: "",
                    XDConfigManager.getInstance().isRegionTypeCN(),
                    it.tapDBConfig?.enable ?: true,
                    it.tapDBConfig?.gameVersion ?: "",
                    retainChannelName,
                    it.tapDBConfig?.deviceLoginProperties,
                    EnvHelper.isLogDebuggable(),
                    XDConfigManager.getInstance().getAntiConfig().enable,
                    XDConfigManager.getInstance().getAntiConfig().useAgeRange,
                    XDConfigManager.getInstance().getAntiConfig().showSwitchAccount,
                    when (initParams.lang) {
                        // Codes 0 to 13 map in order, for example 2 becomes EN. Any other value,
                        // or a null lang, falls to AUTO, for example 14. This table must match the
                        // one in setLanguage.
                        0 -> LanguageWrapper.ZH_CN
                        1 -> LanguageWrapper.ZH_TW
                        2 -> LanguageWrapper.EN
                        3 -> LanguageWrapper.TH
                        4 -> LanguageWrapper.ID
                        5 -> LanguageWrapper.KR
                        6 -> LanguageWrapper.JP
                        7 -> LanguageWrapper.DE
                        8 -> LanguageWrapper.FR
                        9 -> LanguageWrapper.PT
                        10 -> LanguageWrapper.ES
                        11 -> LanguageWrapper.TR
                        12 -> LanguageWrapper.RU
                        13 -> LanguageWrapper.VI
                        else -> LanguageWrapper.AUTO
                    },
                    XDConfigManager.getInstance().getThemisOAIDKey(),
                    XDConfigManager.getInstance().getThemisTimeout(),
                    XDConfigManager.getInstance().getOAIDCert() ?: ""
                )
            )
        }

        // The tdid fetch runs whether or not TapSDK was initialized above. In the CN region the
        // ads SDK starts with the tdid, or with null on error. Outside CN a success is only logged
        // when debugging, and errors are dropped. The Disposable is not kept, so the request
        // cannot be cancelled.
        TapSDKWrapper.fetchTdid(XDConfigManager.getInstance().getThemisTimeout())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<String> {
                override fun onSuccess(t: String) {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("fetch tdid success: $t")
                    }
                    if (XDConfigManager.getInstance().isRegionTypeCN()) {
                        ADsSdkHelper.initADsSDK(activity, t)
                    }
                }

                override fun onError(e: Throwable) {
                    if (XDConfigManager.getInstance().isRegionTypeCN()) {
                        XDLogger.e("fetch tdid error: ${e.message}")
                        ADsSdkHelper.initADsSDK(activity, null)
                    }
                }

                override fun onSubscribe(d: Disposable) {

                }
            })
        // Starts after the TapSDK init call and before the optional modules.
        EventTrackerManager.init()

        //其他模块初始化
        initXDModuleLib(activity, initParams)
    }

    /**
     * Reads the app's own manifest meta-data and starts each optional module it switches on,
     * through initModule.
     */
    private fun initXDModuleLib(activity: Activity, initParams: InitParams) {
        try {
            val pm: PackageManager = activity.application.packageManager
            //获取 AndroidManifest 中的 meta data
            val info = pm.getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA)
            // With no meta-data block, no optional module starts.
            val metaData = info?.metaData ?: return

            // Bundle.getBoolean gives false for an absent key, so a module starts only when its
            // loader name is declared true in manifest meta-data. Modules start in this order:
            // Account, Payment, ThirdLogin, ThirdLoginCN, ThirdTrack, CNShare, Push.
            if (metaData.getBoolean(Module.Account.moduleLoaderName)) {
                initModule(
                    activity,
                    initParams,
                    "com.xd.sdk.account.isc.IscXDAccountService",
                    "XDAccount"
                )
            }
            if (metaData.getBoolean(Module.Payment.moduleLoaderName)) {
                initModule(
                    activity,
                    initParams,
                    "com.xd.sdk.payment.isc.IscXDPaymentService",
                    "XDPayment"
                )
            }
            if (metaData.getBoolean(Module.ThirdLogin.moduleLoaderName)) {
                initModule(
                    activity,
                    initParams,
                    "com.xd.third.login.isc.IscThirdLoginService",
                    "XDThirdLogin"
                )
            }
            if (metaData.getBoolean(Module.ThirdLoginCN.moduleLoaderName)) {
                initModule(
                    activity,
                    initParams,
                    "com.xd.third.logincn.isc.IscThirdLoginCNService",
                    "XDThirdLoginCN"
                )
            }
            if (metaData.getBoolean(Module.ThirdTrack.moduleLoaderName)) {
                initModule(
                    activity,
                    initParams,
                    "com.xd.thrid.track.isc.IscThirdTrackService",
                    "XDThirdTrack"
                )
            }
            if (metaData.getBoolean(Module.CNShare.moduleLoaderName)) {
                initModule(
                    activity,
                    initParams,
                    "com.xd.share.cn.isc.IscXDShareService",
                    "XDShare"
                )
            }
            if (metaData.getBoolean(Module.Push.moduleLoaderName)) {
                initModule(
                    activity,
                    initParams,
                    "com.xd.sdk.push.isc.IscPushService",
                    "XDPush"
                )
            }
        } catch (e: Exception) {
            // Any exception here, such as from getApplicationInfo or from a module's init, is
            // logged, and the modules not yet started are skipped.
            XDLogger.w("initXDModuleLib error: ${e.message}")
        }
    }

    /**
     * Does the synchronous setup, then hands the rest to the config load and the agreement check.
     * Each failure path calls back with false and leaves initialized unchanged, so initSDK can be
     * called again.
     */
    private fun sdkInit(
        activity: Activity,
        initParams: InitParams,
        callback: XDGInitCallback?
    ) {
        // Only a finished init sets initialized, so only then is a repeat call refused.
        if (initialized) {
            callback?.initCallback(false, "sdk has been initialized. ")
            return
        }

        //其他基础初始化
        LifeUtil.init(activity)

        //初始化进入app时间
        LocalCacheManager.initGameLaunchTimeFirst()
        //Rx异常问题
        RxJavaPlugins.setErrorHandler {
            // Installs a process-wide RxJava handler for errors Rx cannot deliver. It replaces any
            // handler set before.
            ExceptionUtils.handleRxException(it)
        }

        // Runs only when lang is given. setLanguage updates both Res and TapSDK.
        initParams.lang?.let {
            setLanguage(it)
        }

        // The check is true only when the asset root lists the config file. If listing throws,
        // onFailure only logs, and init goes on to the config load.
        runCatching {
            activity.assets?.list("")?.toList()?.contains(EnvHelper.getConfigFileName()) == true
        }.onFailure {
            XDLogger.e("check XDConfig.json file error: ${it.message}")
        }.onSuccess {
            // Returns only from the lambda, so sdkInit goes on to load the config.
            if (it == true) {
                return@onSuccess
            }
            XDLogger.w("can't find target file: ${EnvHelper.getConfigFileName()}, init failed")
            callback?.initCallback(
                false,
                "can't find target XDConfig JSON file, please check!"
            )
            // onSuccess is inline, so this return leaves sdkInit itself, and no config load or
            // callback follows.
            return
        }
        // The rest of init runs in the lambda given here.
        XDConfigManager.getInstance().init(
            activity,
            initParams,
            {
                val clientId = XDConfigManager.getInstance().xdConfig?.clientId
                // A config with no clientId ends init here with a failure callback, and
                // initialized stays false.
                if (clientId.isNullOrEmpty()) {
                    callback?.initCallback(
                        false,
                        "transform local config file: XDConfig.json error, please check!"
                    )
                    return@init
                }

                // These steps need the clientId, so they wait until the config has supplied it.
                GUIDHelper.init(activity.applicationContext, clientId)
                GlobalUserStore.init()
                CloudLogHelper.init(activity)

                // AgreementManager decides whether and when this callback runs. Until it does, the
                // SDK stays uninitialized.
                AgreementManager.getInstance().checkAgreementSignedStatus(activity) {
                    initAfterAgreementAgreed(activity, initParams, callback)
                }
            })
    }

    /**
     * Asks the XDPush service, when one is registered, for a push-id Single. If the lookup or call
     * throws, it logs and returns without a request. No schedulers are set on that Single, so it
     * runs on whatever thread it uses.
     */
    private fun updateDeviceReferenceOnFetchPushId(context: Context) {
        val getPushIdSingle = runCatching {
            IscServiceManager.getService("XDPush")
                .getMethod("registerPush")
                .call<Single<String>>(context)
        }.onFailure {
            XDLogger.w("get push id failed: ${it.message}")
        }.getOrNull()
        getPushIdSingle?.subscribe({ pushId ->
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.d("updateDeviceReferenceOnFetch pushId: $pushId")
            }
            // A null or empty id is logged and sends no device update.
            if (pushId.isNullOrEmpty()) {
                XDLogger.w("updateDeviceReference failed id is null or empty")
                return@subscribe
            }
            // The push type follows the region: "ALI" for CN, "FIREBASE" otherwise.
            val device = DeviceConfig(
                pushType = if (XDConfigManager.getInstance().isRegionTypeCN()) "ALI" else "FIREBASE",
                pushId = pushId
            )
            // The observer ignores both the result and any error of the device-preferences update.
            CommonApiManager.updateDevicePreferences(
                DevicePreferencesConfig(
                    config = device
                )
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<Any> {
                    override fun onSuccess(t: Any) {
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }
                })
        }) {
            // Errors from the push-id Single are only logged.
            XDLogger.w("updateDeviceReferenceOnFetch error: ${it.message}")
        }
    }

    /**
     * Runs only while D4MUtils.configUploadEnable is true, and sends the whole loaded config. The
     * toasts check the flag again when the response arrives.
     */
    private fun uploadCurrentConfigParams(activity: Activity) {
        if (!D4MUtils.configUploadEnable) {
            return
        }
        XDConfigManager.getInstance().xdConfig?.let {
            Api.getInstance().getCommonApiService().uploadConfig(UploadConfigWrapper(it))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(NetRespObserver(object : OnNetReqResultListener<Any> {
                    override fun onSuccess(t: Any) {
                        if (EnvHelper.isLogDebuggable()) {
                            XDLogger.d("uploadCurrentConfigParams 参数上报成功")
                        }
                        if (D4MUtils.configUploadEnable) {
                            ToastUtils.showShort(activity, "参数上报成功")
                        }
                    }

                    override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                        if (EnvHelper.isLogDebuggable()) {
                            XDLogger.d("uploadCurrentConfigParams 参数上报失败：${xdgError.message}")
                        }
                        if (D4MUtils.configUploadEnable) {
                            ToastUtils.showShort(activity, "参数上报失败")
                        }
                    }
                }))
        }
    }

    /**
     * Hands straight to sdkInit.
     */
    override fun initSDK(activity: Activity, initParams: InitParams, callback: XDGInitCallback?) {
        sdkInit(activity, initParams, callback)
    }

    /**
     * Logs an error on each call made before init has finished.
     */
    override fun isInitialized(): Boolean {
        if (!initialized) {
            XDLogger.e("SDK has not been initialized yet. Please initialize it first.")
        }
        return initialized
    }

    /**
     * A repeated tap caught by the anti-shake check is dropped. An empty URL calls back
     * onAction(0, null) and opens nothing.
     */
    override fun openWebPage(activity: Activity, url: String, callback: WebActionCallback?) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }
        if (url.isEmpty()) {
            XDLogger.e("open web page error: url is null or empty")
            callback?.onAction(0, null)
            return
        }
        val builder = WebParams.newBuilder()
            .activity(activity)
            .url(url)
        WebRequest.openWebPage(builder.build(), callback)
    }

    /**
     * Uses the same anti-shake and empty-URL guards as openWebPage, but has no callback to report
     * to.
     */
    override fun preloadWebPage(activity: Activity, url: String) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }
        if (url.isEmpty()) {
            XDLogger.e("preloadWebPage error: url is null or empty")
            return
        }
        WebRequest.preloadWebPage(WebParams.newBuilder().activity(activity).url(url).build())
    }

    /**
     * Passes the id to the XDThirdTrack service. If that service is absent, the IscException is
     * only logged.
     */
    override fun setAFCustomerId(customerId: String) {
        try {
            IscServiceManager.getService("XDThirdTrack")
                .getMethod("setAppsflyerCustomerUserId")
                .call<Unit>(customerId)
        } catch (e: IscException) {
            XDLogger.w("setAppsflyerCustomerUserId failed: ${e.message}")
        }
    }

    /**
     * Sets Res and the TapSDK language from the same code table as initOtherComponent, for example
     * 6 becomes JP and -1 becomes AUTO.
     */
    override fun setLanguage(lang: Int) {
        Res.init(lang)
        TapSDKWrapper.setupLanguage(
            when (lang) {
                0 -> LanguageWrapper.ZH_CN
                1 -> LanguageWrapper.ZH_TW
                2 -> LanguageWrapper.EN
                3 -> LanguageWrapper.TH
                4 -> LanguageWrapper.ID
                5 -> LanguageWrapper.KR
                6 -> LanguageWrapper.JP
                7 -> LanguageWrapper.DE
                8 -> LanguageWrapper.FR
                9 -> LanguageWrapper.PT
                10 -> LanguageWrapper.ES
                11 -> LanguageWrapper.TR
                12 -> LanguageWrapper.RU
                13 -> LanguageWrapper.VI
                else -> LanguageWrapper.AUTO
            }
        )
    }

    /**
     * Does nothing on a repeated tap or before init has finished.
     */
    override fun storeReview(context: Context) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }
        if (!isInitialized()) {
            return
        }
        try {
            // Opens the Play Store app through a market URI with its package set. Success returns
            // at once. If it throws, for example when the store app is missing, the code falls
            // through to the web URL.
            val uri = Uri.parse("market://details?id=${LifeUtil.getApp().packageName}")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.setPackage("com.android.vending")
            context.startActivity(intent)
            return
        } catch (e: Exception) {
            XDLogger.w("storeReview error: ${e.message}")
        } catch (e: java.lang.Error) {
            XDLogger.w("storeReview error: ${e.message}")
        }
        // Fallback: a browser view of the same app page. A failure here is only logged.
        try {
            val uri = Uri.parse("https://play.google.com/store/apps/details?id=${LifeUtil.getApp().packageName}")
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: Exception) {
            XDLogger.w("storeReview error: ${e.message}")
        } catch (e: java.lang.Error) {
            XDLogger.w("storeReview error: ${e.message}")
        }
    }

    override fun trackEvent(eventName: String, eventsMap: Map<String, Any>?) {
        // A null map is sent as an empty map.
        EventTrackerManager.trackEvent(eventName, eventsMap.orEmpty())
    }

    override fun trackRole(roleInfo: RoleInfo) {
        // Hands the role straight to EventTrackerManager.
        EventTrackerManager.trackRole(roleInfo)
    }
}
