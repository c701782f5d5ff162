/*
 * Holds the SDK's common entry point: a lazily created singleton that runs the startup sequence
 * and serves the public calls for web pages, reports, store reviews, captcha and tracking. Startup
 * runs initWithConfig, then sdkInit, then an asynchronous config load, then an agreement check,
 * and finally initAfterAgreementAgreed, which starts ads, TapSDK, the tracker and the optional
 * modules that the manifest enables. The `initialized` flag and the weakly held activity are the
 * shared state. Most public calls check that flag or use the stored activity, so they only work
 * fully after the agreement path has finished.
 */
package com.xd.intl.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils

import com.tds.common.isc.IscException
import com.tds.common.isc.IscServiceManager
import com.xd.intl.common.base.AbstractSubscriber
import com.xd.intl.common.base.Lang
import com.xd.intl.common.base.NetRespObserver
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.bean.XDGRegionInfo
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.callback.IExitCallback
import com.xd.intl.common.callback.OnNetReqResultListener
import com.xd.intl.common.callback.WebActionCallback
import com.xd.intl.common.callback.XDGCaptchaResultCallback
import com.xd.intl.common.callback.XDGInitCallback
import com.xd.intl.common.entities.UploadConfigWrapper
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.net.Api
import com.xd.intl.common.net.CommonApiManager
import com.xd.intl.common.net.CommonParameterManager
import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.net.NetworkObserver
import com.xd.intl.common.data.model.DeviceConfig
import com.xd.intl.common.data.model.DevicePreferencesConfig
import com.xd.intl.common.tracker.XDGTrackerManager
import com.xd.intl.common.tracker.ads.ADsSdkHelper
import com.xd.intl.common.tracker.aliyun.CloudLogHelper
import com.xd.intl.common.ui.CaptchaDialogFragment
import com.xd.intl.common.utils.ActivityUtils
import com.xd.intl.common.utils.AgreementManager
import com.xd.intl.common.utils.CheckClickHelper
import com.xd.intl.common.utils.CurrentSessionDataManager
import com.xd.intl.common.utils.D4MUtils
import com.xd.intl.common.utils.DeviceUtils
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.ExceptionUtils
import com.xd.intl.common.utils.GUIDHelper
import com.xd.intl.common.utils.GoogleAdsIdUtils
import com.xd.intl.common.utils.HttpUtils
import com.xd.intl.common.utils.LifeUtil
import com.xd.intl.common.utils.LocalCacheManager
import com.xd.intl.common.utils.LocationUtils
import com.xd.intl.common.utils.NetworkUtils
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.TapSDKHelper
import com.xd.intl.common.utils.TencentApiUtils
import com.xd.intl.common.utils.ToastUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDGBHelper
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.ReportDialogFragment
import com.xd.intl.common.widget.TDSToastManager
import com.xd.intl.common.widget.WebViewDialogFragment
import com.xd.intl.web.WebRequest
import com.xd.intl.web.bean.WebParams

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.concurrent.CancellationException

import org.json.JSONObject

/**
 * Private constructor; the only instance comes from the companion's lazy `instance`, so every
 * caller shares the same `initialized` flag and stored activity.
 */
internal class XDCommonCore private constructor() : ICommonLib {
    /**
     * Set to true only at the end of the agreement path and never reset, so a second init call is
     * refused once it is true.
     */
    private var initialized = false
    /**
     * Weak so the singleton does not keep the activity alive; report, showDetailAgreement,
     * storeReview and the upload toasts read it and do nothing when it is cleared.
     */
    private var mWeakRefActivity: WeakReference<Activity?>? = null

    /**
     * Starts the advertising-ID lookup on an IO thread and ignores the result; whatever caching or
     * side effects it has happen inside GoogleAdsIdUtils.
     */
    private fun fetchGoogleAdsIdAsync() {
        GoogleAdsIdUtils.fetchGoogleAdsIdAsync(LifeUtil.getApp())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(AbstractSubscriber<String> { _, _ -> })
    }

    /**
     * Requests region info from the IP service, tags it with location type "ip" and saves it to
     * the local cache before delivering it on the main thread. Because of this, every successful
     * call also refreshes the cache that the offline and failure fallbacks read.
     */
    private fun fetchIpRegionInfo(listener: OnNetReqResultListener<XDGRegionInfo>) {
        Api.getInstance().ipApiService.areaInformation
            .map { value: XDGRegionInfo ->
                value.locationInfoType = "ip"
                LocalCacheManager.saveRegionInfo(value)
                value
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(listener))
    }

    /**
     * 同意协议后的初始化
     */
    fun initAfterAgreementAgreed(activity: Activity, listener: XDGInitCallback?) {
        // Runs before the common parameters are set up and before any other request in this path,
        // as a fire-and-forget call.
        fetchGoogleAdsIdAsync()
        // Completes the shared request parameters now that the agreement is accepted; the later
        // upload and IP requests in this method go out after this step.
        CommonParameterManager.getInstance().initAfterAgreementAgreed()
        // 初始化阿里云埋点不可变的设备属性
        CloudLogHelper.initImmutableDeviceProperties()
        // 获取最新的区域参数
        CurrentSessionDataManager.getInstance().currentRegionInfo = LocationUtils.getLocalLocationParam(activity)

        // 协议同意后立即调用更新设备接口
        AgreementManager.instance.updateDevicePreferences()

        // 初始化其它组件
        initOtherComponent(activity)

        // 权限已同意，设置权限为true
        TencentApiUtils.setIsPermissionGranted(true)
        // Marked initialized and reported to the listener before the config upload and the IP
        // region refresh finish, so the caller may first see the local region info, which is
        // replaced later.
        initialized = true
        // An empty message with `true` signals success; failures from sdkInit carry a message and
        // `false`.
        listener?.initCallback(true, "")
        TDSToastManager.instance().dismiss()

        // 上报当前配置参数
        uploadCurrentConfigParams()

        // 如果是非国内版，每次 SDK 初始化都拉取一次IP接口，获取最新的区域参数
        if (!XDConfigManager.getInstance().isRegionTypeCN) {
            // Only for non-CN region types: the local region info set above is replaced by the IP
            // result on success, or by the cached value on failure. If there is no cache, the
            // local value stays.
            fetchIpRegionInfo(object : OnNetReqResultListener<XDGRegionInfo> {
                override fun onFailure(code: Int, xdgError: XDGError) {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("fetchIpRegionInfo error:" + xdgError.message)
                    }
                    LocalCacheManager.getRegionInfoCache()?.apply {
                        // IP 请求失败就拿缓存数据，如果缓存数据为空，保留 Local 方式获取的区域参数
                        CurrentSessionDataManager.getInstance().currentRegionInfo = this
                    }
                }

                override fun onSuccess(xdgRegionInfo: XDGRegionInfo) {
                    CurrentSessionDataManager.getInstance().currentRegionInfo = xdgRegionInfo
                }
            })
        }

        // 获取到推送ID时，才更新device reference
        updateDeviceReferenceOnFetchPushId(activity)
    }

    /**
     * Loads the module's loader class by name and registers it with IscServiceManager, then calls
     * the named service method with the activity. A missing class is expected when the module is
     * not bundled and is only logged; any other exception passes up to initXDModuleLib's outer
     * catch.
     */
    private fun initModule(activity: Activity, loaderName: String, serviceName: String, methodName: String) {
        try {
            IscServiceManager.register(Class.forName(loaderName))
            IscServiceManager.service(serviceName).method(methodName).call(activity)
            XDLogger.i("init $serviceName success")
        } catch (e: ClassNotFoundException) {
            XDLogger.w("init $serviceName failed:  ${e.message}")
        } catch (e: IscException) {
            XDLogger.w("init $serviceName failed:  ${e.message}")
        }
    }

    /**
     * Order matters: the ads SDK starts first so that getClickId and getChannelName can supply
     * values, and the channel must be resolved before XDGBHelper and TapSDK receive it. Optional
     * modules load last.
     */
    private fun initOtherComponent(activity: Activity) {
        // 初始化广告
        ADsSdkHelper.initADsSDK(activity)
        XDGBHelper.getInstance().onCreate(activity.applicationContext)
        val xdConfig = XDConfigManager.getInstance().xdConfig
        val tapSdkConfig = xdConfig?.tapSdkConfig

        // 注入 deviceLoginProperties 的 tapdb 数据系统参数
        try {
            // Writes the ads click ID into the TapDB login properties before TapSDK is initialized
            // with this config. A failure while building the JSON is logged and startup continues.
            tapSdkConfig?.tapDBConfig?.deviceLoginProperties =
                JSONObject().put("device_id6", ADsSdkHelper.getClickId(activity))
        } catch (t: Exception) {
            XDLogger.w("set deviceLoginProperties error: ${t.message}")
        }

        // 渠道号优先取广告集成的
        var channel = ADsSdkHelper.getChannelName(activity)
        // The channel from the ads integration wins; otherwise the TapDB config channel is used,
        // and otherwise "". For example, if the ads channel is "" and the config has "store", then
        // "store" is passed on.
        val cfg = tapSdkConfig?.tapDBConfig?.channel ?: ""
        if (TextUtils.isEmpty(channel)) {
            channel = if (!TextUtils.isEmpty(cfg)) {
                cfg
            } else {
                ""
            }
        }
        XDGBHelper.getInstance().init(activity, channel)
        TapSDKHelper.initTapSDK(activity, tapSdkConfig, channel)
        XDGTrackerManager.getInstance().init()

        initXDModuleLib(activity)
    }

    /**
     * Each module is enabled by a boolean meta-data entry in the application manifest, keyed by
     * the module's loader name. Bundle.getBoolean returns false for a missing key, so modules stay
     * off unless they are declared.
     */
    private fun initXDModuleLib(activity: Activity) {
        try {
            // Returns quietly when the package manager or application info is unavailable, so no
            // module starts.
            val packageManager = activity.application.packageManager ?: return
            val info = packageManager.getApplicationInfo(
                activity.packageName, PackageManager.GET_META_DATA
            ) ?: return
            // An application with no meta-data at all starts no optional modules.
            val metaData = info.metaData ?: return
            // If a module is enabled but its class is not on the classpath, only that module is
            // skipped, because initModule catches ClassNotFoundException. Other exceptions jump to
            // the outer catch and skip every module after it.
            if (metaData.getBoolean(Module.Account.moduleLoaderName)) {
                initModule(
                    activity,
                    "com.xd.intl.account.IscXDAccountService",
                    "XDAccount",
                    "init"
                )
            }

            if (metaData.getBoolean(Module.Payment.moduleLoaderName)) {
                initModule(
                    activity,
                    "com.xd.intl.payment.IscXDPaymentService",
                    "XDPayment",
                    "init"
                )
            }

            if (metaData.getBoolean(Module.ThirdLogin.moduleLoaderName)) {
                initModule(
                    activity,
                    "com.xd.third.login.isc.IscThirdLoginService",
                    "XDThirdLogin",
                    "init"
                )
            }

            if (metaData.getBoolean(Module.ThirdLoginCN.moduleLoaderName)) {
                initModule(
                    activity,
                    "com.xd.third.logincn.isc.IscThirdLoginCNService",
                    "XDThirdLoginCN",
                    "init"
                )
            }

            if (metaData.getBoolean(Module.ThirdTrack.moduleLoaderName)) {
                initModule(
                    activity,
                    "com.xd.thrid.track.isc.IscThirdTrackService",
                    "XDThirdTrack",
                    "init"
                )
            }

            if (metaData.getBoolean(Module.CNShare.moduleLoaderName)) {
                initModule(
                    activity,
                    "com.xd.share.cn.isc.IscXDShareService",
                    "XDShare",
                    "init"
                )
            }

            if (metaData.getBoolean(Module.Push.moduleLoaderName)) {
                initModule(
                    activity,
                    "com.xd.sdk.push.isc.IscPushService",
                    "XDPush",
                    "init"
                )
            }
        } catch (e: Exception) {
            // A package lookup failure or an unexpected error from any module init ends up here,
            // so the remaining modules in the list are not attempted.
            XDLogger.w("initXDModuleLib error: ${e.message}")
        }
    }

    /**
     * LifeUtil and the first-launch time are set up on every call, even repeated ones, because
     * they run before the initialized check.
     */
    private fun sdkInit(activity: Activity, config: XDConfig?, listener: XDGInitCallback?) {
        LifeUtil.init(activity)
        LocalCacheManager.initGameLaunchTimeFirst()

        // `initialized` only becomes true at the end of initAfterAgreementAgreed. A call that
        // arrives while the config load or agreement check is still pending therefore passes this
        // check.
        if (initialized) {
            listener?.initCallback(false, "sdk has been initialized. ")
            return
        }
        // The activity is replaced only when it differs, so repeated calls with the same activity
        // keep the existing reference.
        if (mWeakRefActivity?.get() != activity) {
            mWeakRefActivity = WeakReference(activity)
        }
        // Installs a global RxJava error handler so that errors which cannot be delivered go to
        // ExceptionUtils instead of the default handler.
        RxJavaPlugins.setErrorHandler {
            ExceptionUtils.handleRxException(it)
        }
        // The loading indicator is dismissed in the config callback, and again after the agreement
        // path finishes.
        TDSToastManager.instance().showLoading(activity)
        XDConfigManager.getInstance().init(activity, config) {
            TDSToastManager.instance().dismiss()
            val xdConfig = XDConfigManager.getInstance().xdConfig
            // A config without clientId aborts startup with a failure callback. GUID, user store,
            // cloud log and agreement steps do not run, and `initialized` stays false.
            if (xdConfig?.clientId.isNullOrEmpty()) {
                listener?.initCallback(
                    false,
                    "transform local config file: XDConfig.json error, please check!"
                )
                return@init
            }
            GUIDHelper.init(activity.applicationContext, xdConfig?.clientId)
            GlobalUserStore.init()
            CloudLogHelper.init(activity)
            // initAfterAgreementAgreed runs only when this callback fires, so without a signed
            // agreement the SDK never becomes initialized.
            AgreementManager.instance.checkAgreementSignedStatus(activity) {
                initAfterAgreementAgreed(activity, listener)
            }
        }
    }

    /**
     * 获取到推送ID后，才更新device reference
     */
    private fun updateDeviceReferenceOnFetchPushId(context: Context) {
        // Calls the push module by service name. When the push module is not registered, the call
        // throws, the error is logged below, and no device update is sent.
        val fetchPushTokenResult = runCatching {
            IscServiceManager
                .service("XDPush")
                .method("registerPush")
                .call(context) as Single<String>?
        }
        fetchPushTokenResult.exceptionOrNull()?.let {
            XDLogger.w("get push id failed: ${it.message}")
        }
        val fetchPushTokenSingle = fetchPushTokenResult.getOrNull()
        // For each non-empty push token, sends a device-preferences update with the provider
        // chosen by region type: "ALI" for CN, "FIREBASE" otherwise.
        fetchPushTokenSingle?.subscribe({
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.d("updateDeviceReferenceOnFetch pushId: $it")
            }
            // An empty token is logged and dropped, because a device record would be useless
            // without it.
            if (it.isNullOrEmpty()) {
                XDLogger.w("updateDeviceReference failed id is null or empty")
                return@subscribe
            }
            CommonApiManager.updateDevicePreferences(
                DevicePreferencesConfig(
                    null,
                    DeviceConfig(
                        null,
                        null,
                        null,
                        if (XDConfigManager.getInstance().isRegionTypeCN) "ALI" else "FIREBASE",
                        it
                    )
                )
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetworkObserver<Unit>() {
                    override fun onRequestFailure(networkError: NetworkError) {
                        XDLogger.w("updateDeviceReferenceOnFetch error: ${networkError.detailMsg}")
                    }

                    override fun onRequestSuccess(newData: Unit) {
                        XDLogger.i("updateDeviceReferenceOnFetch success")
                    }
                })
        }, {
            // Errors emitted by the push Single are logged only; startup has already been reported
            // as successful.
            XDLogger.w("updateDeviceReferenceOnFetch error: ${it.message}")
        })
    }

    /**
     * Runs only when D4MUtils.configUploadEnable is true and a config has been loaded, and sends
     * the whole XDConfig wrapped in UploadConfigWrapper.
     */
    private fun uploadCurrentConfigParams() {
        if (!D4MUtils.configUploadEnable) {
            return
        }
        val xdConfig = XDConfigManager.getInstance().xdConfig ?: return
        Api.getInstance().commonApiService
            .uploadConfig(UploadConfigWrapper(xdConfig))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(object : OnNetReqResultListener<Any> {
                override fun onFailure(code: Int, xdgError: XDGError) {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("uploadCurrentConfigParams 参数上报失败：${xdgError.message}")
                    }
                    // The flag is checked again when the response arrives. The toast needs the
                    // stored activity to still be alive, and only the debug log is written without
                    // it.
                    if (D4MUtils.configUploadEnable) {
                        mWeakRefActivity?.get()?.let {
                            ToastUtils.showShort(it, "参数上报失败")
                        }
                    }
                }

                override fun onSuccess(xdgServerResponse: Any) {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("uploadCurrentConfigParams 参数上报成功")
                    }
                    // Same check as the failure path: a success toast appears only when uploads
                    // are still enabled and the activity is still reachable.
                    if (D4MUtils.configUploadEnable) {
                        mWeakRefActivity?.get()?.let {
                            ToastUtils.showShort(it, "参数上报成功")
                        }
                    }
                }
            }))
    }

    override fun eventCompletedTutorial() {
        XDGTrackerManager.getInstance().eventCompletedTutorial()
    }

    override fun eventCreateRole() {
        XDGTrackerManager.getInstance().eventCreateRole()
    }

    /**
     * Does nothing, not even calling back, when the SDK is not initialized or the callback is
     * null; the isInitialized getter also logs a warning.
     */
    override fun getRegionInfo(callback: Callback<XDGRegionInfo?>?) {
        if (!isInitialized || callback == null) {
            return
        }
        // Offline, the cached IP region is returned if present, otherwise the locally derived
        // region. The error argument is always null, so callers cannot tell which source was used.
        if (!NetworkUtils.isNetworkAvailable(LifeUtil.getApp())) {
            callback.onCallback(
                LocalCacheManager.getRegionInfoCache() ?: LocationUtils.getLocalLocationParam(
                    LifeUtil.getApp()
                ), null
            )
            return
        }
        // Online, a fresh IP lookup runs, and through fetchIpRegionInfo a successful result also
        // replaces the cache; on failure the same offline fallback is used.
        fetchIpRegionInfo(object : OnNetReqResultListener<XDGRegionInfo> {
            override fun onFailure(code: Int, xdgError: XDGError) {
                callback.onCallback(
                    LocalCacheManager.getRegionInfoCache() ?: LocationUtils.getLocalLocationParam(
                        LifeUtil.getApp()
                    ), null
                )
            }

            override fun onSuccess(xdgRegionInfo: XDGRegionInfo) {
                callback.onCallback(xdgRegionInfo, null)
            }
        })
    }

    /**
     * Passes a null config, so XDConfigManager decides how to load the configuration.
     */
    override fun init(activity: Activity?, listener: XDGInitCallback?) {
        initWithConfig(activity, null, listener)
    }

    override fun initWithConfig(activity: Activity?, config: XDConfig?, listener: XDGInitCallback?) {
        // A null activity is reported through the listener as a failure, and no state is changed.
        if (activity == null) {
            listener?.initCallback(false, "param: activity can't be null")
            return
        }
        sdkInit(activity, config, listener)
    }

    /**
     * A read-only view of `initialized` that also logs a warning whenever it is false. Each
     * guarded call made before init therefore leaves a log line.
     */
    override val isInitialized: Boolean
        get() {
            if (!initialized) {
                XDLogger.w("SDK is not initialized")
            }
            return initialized
        }

    override fun openWebPage(activity: Activity?, url: String?, callback: WebActionCallback?) {
        // When the anti-shake helper reports a repeated call, the request is dropped without
        // invoking the callback.
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }
        // A missing or finishing activity is only logged; the callback is not invoked, whereas an
        // empty URL calls back with action 0.
        if (activity == null || activity.isFinishing) {
            XDLogger.e("open web page error: activity is null or finishing")
            return
        }
        if (url.isNullOrEmpty()) {
            XDLogger.e("open web page error: url is null or empty")
            callback?.onAction(0, null)
            return
        }
        WebRequest.openWebPage(WebParams.newBuilder().activity(activity).url(url).build(), callback)
    }

    /**
     * Uses the same guards as openWebPage, except that no callback exists to report a rejected
     * request.
     */
    override fun preloadWebPage(activity: Activity?, url: String?) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }
        if (activity == null || activity.isFinishing) {
            XDLogger.e("can't preloadWebPage: activity is null or finishing")
            return
        }
        if (url.isNullOrEmpty()) {
            XDLogger.e("preloadWebPage error: url is null or empty")
            return
        }
        WebRequest.preloadWebPage(WebParams.newBuilder().activity(activity).url(url).build())
    }

    /**
     * Builds a support-page URL from the configured report URL, then shows it in a dialog on the
     * stored activity. It does not require `initialized`, but without a loaded config or a live
     * stored activity nothing is shown.
     */
    override fun report(serverId: String?, roleId: String?, roleName: String?) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }
        val xdConfig = XDConfigManager.getInstance().xdConfig
        if (xdConfig == null) {
            XDLogger.e("Open report error: XDConfig is null")
            return
        }
        if (xdConfig.reportUrl.isNullOrEmpty()) {
            XDLogger.e("Open report error: reportUrl is null or empty")
            return
        }
        val uri = try {
            Uri.parse(XDConfigManager.getInstance().xdConfig?.reportUrl)
        } catch (e: Exception) {
            XDLogger.e("report error: ${e.message}")
            null
        }
        if (uri == null) {
            XDLogger.e("Open report error: can't transform report url")
            return
        }
        // Collects every candidate parameter first; the filter below keeps only those that the
        // configured report URL names.
        val queries: MutableMap<String, String> = HashMap()
        xdConfig.clientId?.let {
            queries.put("client_id", it)
        }
        serverId?.let {
            queries.put("server_id", it)
        }
        roleId?.let {
            queries.put("role_id", it)
        }
        roleName?.let {
            queries.put("role_name", it)
        }
        val regionInfo = XDConfigManager.getInstance().countryOrRegion
        // Region is added only when XDConfigManager has a non-empty value.
        regionInfo.takeIf {
            it.isNullOrEmpty().not()
        }?.let {
            queries.put("region", it)
        }
        // The token's `kid` is sent under the name "access_token".
        GlobalUserStore.currentAccessToken?.let {
            queries.put("access_token", it.kid)
        }
        // user_id is always present, set to "" when no user is logged in, so it survives filtering
        // whenever the report URL lists it.
        queries.put("user_id", GlobalUserStore.currentXDUser?.id ?: "")
        queries.put("sdk_ver", "6.28.2")
        queries.put("sdk_lang", Lang.langToSimpleLocal(Res.INSTANCE.lang))
        queries.put("app_ver", DeviceUtils.getPackageVersion(LifeUtil.getApp()))
        queries.put("app_ver_code", DeviceUtils.getPackageVersionCode(LifeUtil.getApp()).toString())
        queries.put("res", DeviceUtils.getScreenResolution(LifeUtil.getApp()))
        queries.put("cpu", DeviceUtils.getCpuInfo())
        queries.put("mem", DeviceUtils.getTotalRAM())
        queries.put("pt", "Android")
        queries.put("os", DeviceUtils.getOSVersion())
        queries.put("brand", DeviceUtils.getDeviceName()) //品牌
        queries.put("mod", Build.MODEL) //型号

        queries.put("game_name", xdConfig.gameName ?: "")
        // 只保留在扫码链接上的参数
        try {
            val queryNames = uri.queryParameterNames
            with(queries.iterator()) {
                while (hasNext()) {
                    val entry = next()
                    if (!queryNames.contains(entry.key)) {
                        remove()
                    }
                }
            }
        } catch (t: java.lang.UnsupportedOperationException) {
            XDLogger.w("check report queries error: ${t.message}")
        }
        // The final URL reuses only the scheme, authority and path of the configured URL, so its
        // original query values are replaced by the collected ones.
        val finalUri = HttpUtils.buildUri(
            Uri.Builder()
                .scheme(uri.scheme)
                .authority(uri.authority)
                .path(uri.path)
                .build(), queries
        )
        // 日志不输出查询参数，避免泄露 access_token
        XDLogger.i("report url: ${uri.scheme}://${uri.authority}${uri.path}")
        // The title comes from the "tds_custom_service" string resource, looked up with the stored
        // activity, which may already be gone.
        val reportDialog = ReportDialogFragment.newInstance(
            Res.getStringValue(mWeakRefActivity?.get(), "tds_custom_service"),
            finalUri.toString()
        )
        if (!reportDialog.isAdded) {
            // The dialog is shown only if the activity stored at init is still reachable. It uses
            // the platform fragment manager and WebViewDialogFragment's tag.
            mWeakRefActivity?.get()?.fragmentManager?.let {
                reportDialog.show(it, WebViewDialogFragment.TAG)
            }
        }
    }

    override fun setAFCustomerId(customerId: String?) {
        XDGTrackerManager.getInstance().setAFCustomerId(customerId)
    }

    override fun setExitHandler(callback: IExitCallback?) {
        // The callback is stored in AgreementManager and not on this class; only AgreementManager
        // reads it.
        AgreementManager.instance.mExitCallback = callback
    }

    /**
     * Language is applied to the SDK's own resources first and then passed to TapSDK. The ID is
     * passed to both unchanged.
     */
    override fun setLanguage(language: Int) {
        Res.INSTANCE.init(language)
        TapSDKHelper.setupTapSDKLanguage(language)
    }

    override fun showDetailAgreement(agreementUrl: String?) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }
        if (agreementUrl.isNullOrEmpty()) {
            XDLogger.e("can't open detail agreement, agreementBean is null or agreement url is empty, please check!")
            return
        }
        // Opens with an empty title, on the activity stored at init; if that activity is gone, the
        // call does nothing without any log.
        val webViewDialog = WebViewDialogFragment.newInstance("", agreementUrl)
        if (!webViewDialog.isAdded) {
            mWeakRefActivity?.get()?.fragmentManager?.let {
                webViewDialog.show(it, WebViewDialogFragment.TAG)
            }
        }
    }

    override fun storeReview() {
        // Needs a completed init, because the activity used is the one stored during sdkInit.
        if (CheckClickHelper.antiShakeClickWithTips() || !isInitialized) {
            return
        }
        if (ActivityUtils.isActivityNotAlive(mWeakRefActivity?.get())) {
            XDLogger.w("storeReview error: activity is not alive")
            return
        }
        try {
            // First tries the market: scheme pinned to the Play Store package. If that app is
            // missing, startActivity throws, the exception is logged, and control falls through to
            // the web URL below.
            val uri = "market://details?id=" + LifeUtil.getApp().packageName
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            i.setPackage("com.android.vending")

            mWeakRefActivity?.get()?.startActivity(i)
            // Returns here so that a successful store launch skips the browser fallback.
            return
        } catch (e: java.lang.Exception) {
            XDLogger.w("storeReview error: ${e.message}")
        } catch (e: java.lang.Error) {
            XDLogger.w("storeReview error: ${e.message}")
        }
        // 用户没有安装Google Play,需要使用浏览器打开
        try {
            // The fallback is a plain ACTION_VIEW intent with an https URL, so any app that
            // handles web links may open it; failures are only logged.
            val uri = "https://play.google.com/store/apps/details?id=" + LifeUtil.getApp().packageName
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(uri)

            mWeakRefActivity?.get()?.startActivity(intent)
        } catch (e: java.lang.Exception) {
            XDLogger.w("storeReview error: ${e.message}")
        } catch (e: java.lang.Error) {
            XDLogger.w("storeReview error: ${e.message}")
        }
    }

    override fun trackAchievement() {
        XDGTrackerManager.getInstance().trackAchievement()
    }

    override fun trackEvent(eventName: String?) {
        XDGTrackerManager.getInstance().trackEvent(eventName)
    }

    override fun trackEvent(eventName: String?, eventsMap: Map<String, Any>) {
        XDGTrackerManager.getInstance().trackEvent(eventName, eventsMap)
    }

    /**
     * The tracker takes role ID, role name and server ID, in that order, which differs from this
     * method's parameter order, so the arguments are reordered here.
     */
    override fun trackRole(serverId: String?, roleId: String?, roleName: String?, vipLevel: Int) {
        XDGTrackerManager.getInstance().trackUser(roleId, roleName, serverId, vipLevel)
    }

    override fun trackUser(userId: String?) {
        XDGTrackerManager.getInstance().trackUser(userId)
    }

    override fun trackUser() {
        XDGTrackerManager.getInstance().trackUser()
    }

    /**
     * Error codes sent to the callback: 60002 when the SDK is not initialized, 60020 when the
     * activity is null, 60010 when the user cancels, and 60001 for any other captcha failure. On
     * success the result string is delivered with a null error.
     */
    override fun validateWithCaptcha(activity: Activity?, captchaId: String?, callback: XDGCaptchaResultCallback?) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }
        if (!isInitialized) {
            callback?.onResult("", XDGError(60002, "SDK has not been initialized yet. Please initialize it first."))
            return
        }
        if (activity == null) {
            XDLogger.e("validate with captcha error: param: activity can't be null")
            callback?.onResult("", XDGError(60020, "param: activity can't be null"))
            return
        }
        val captchaDialog = CaptchaDialogFragment.newInstance(
            captchaId ?: "",
            object : CaptchaDialogFragment.ICaptchaResultListener {
                override fun onCaptchaResult(result: Result<String>) {
                    result.onSuccess {
                        XDLogger.i("validate with captcha success")
                        callback?.onResult(it, null)
                    }
                    result.onFailure {
                        XDLogger.e("validate with captcha error: ${it.message}")
                        // Cancellation is signalled by a CancellationException inside the failed
                        // Result, and is reported separately from other errors.
                        if (it is CancellationException) {
                            callback?.onResult("", XDGError(60010, "User cancelled"))
                        } else {
                            callback?.onResult("", XDGError(60001, it.message))
                        }
                    }
                }
            }
        )

        if (!captchaDialog.isAdded) {
            // Unlike report and storeReview, this uses the activity passed in rather than the
            // stored one.
            activity.fragmentManager?.let {
                captchaDialog.show(it, "CaptchaDialogFragment")
            }
        }

    }

    /**
     * 需要初始化的模块，默认全部false，需要按照文档要求在AndroidManifest.xml 里开启
     */
    sealed class Module(val moduleLoaderName: String) {
        // 国际版：XD账号
        object Account : Module("com.xd.intl.account.loader")

        // 国际版：支付
        object Payment : Module("com.xd.intl.payment.loader")

        // 国际版：三方登录
        object ThirdLogin : Module("com.xd.third.login.loader")

        // 国际版：三方埋点
        object ThirdTrack : Module("com.xd.third.track.loader")

        // 国际版：全球分享
        object GlobalShare : Module("com.xd.share.loader")

        // 国内版：三方登录
        object ThirdLoginCN : Module("com.xd.third.logincn.loader")

        // 国内版：分享
        object CNShare : Module("com.xd.share.cn.loader")

        // 推送
        object Push : Module("com.xd.sdk.push.loader")
    }

    /**
     * A synchronized lazy initializer, so concurrent first accesses still create a single
     * instance.
     */
    companion object {
        val instance: XDCommonCore by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            XDCommonCore()
        }
    }
}
