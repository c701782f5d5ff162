/*
 * Wraps the Alibaba Cloud push SDK in one object: init reads the Android push key and secret from
 * XDConfigManager, initialises the SDK, creates a notification channel and then registers each
 * vendor channel whose manifest meta-data keys are present. The public calls registerPush,
 * getDeviceId, checkPushChannelStatus, turnOnPushChannel and turnOffPushChannel each re-validate
 * the same config first. When the config is invalid they fail with error code 60001 without
 * reaching the SDK. SDK callbacks are adapted into the project's Callback or an RxJava Single, and
 * the only mutable state, notificationCallback, receives opened-notification events passed in
 * through onNotificationOpened.
 */
package com.xd.sdk.push.cn.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushInitConfig
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister
import com.alibaba.sdk.android.push.HonorRegister
import com.alibaba.sdk.android.push.register.VivoRegister
import com.alibaba.sdk.android.push.register.MiPushRegister
import com.alibaba.sdk.android.push.register.OppoRegister
import com.alibaba.sdk.android.push.register.MeizuRegister
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.callback.Callback
import com.xd.sdk.common.entities.AliyunConfig
import com.xd.sdk.common.utils.safeOnError
import com.xd.sdk.common.utils.safeOnSuccess
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.NotificationUtility
import com.xd.sdk.push.cn.callback.IAliPushCallback
import io.reactivex.Single

/*
 * 阿里云消息推送帮助类
 */
object AliPushSDKHelper {
    /**
     * Fallback channel name, used when pushConfig.channelName is null or empty.
     */
    private const val XD_CHANNEL_NAME = "推送通知"

    /**
     * Manifest meta-data keys that gate vendor registration. Honor and Huawei need just one key,
     * while vivo, Xiaomi, OPPO and Meizu need both of their keys.
     */
    private const val HONOR_PUSH_APP_ID = "com.hihonor.push.app_id"

    private const val HUAWEI_PUSH_APP_ID = "com.huawei.hms.client.appid"

    private const val MEIZU_PUSH_APP_ID = "com.xd.meizu.push.app_id"
    private const val MEIZU_PUSH_APP_KEY = "com.xd.meizu.push.app_key"

    private const val MI_PUSH_APP_ID = "com.xd.xiaomi.push.app_id"
    private const val MI_PUSH_APP_KEY = "com.xd.xiaomi.push.app_key"

    private const val OPPO_PUSH_APP_KEY = "com.xd.oppo.push.app_key"
    private const val OPPO_PUSH_APP_SECRET = "com.xd.oppo.push.app_secret"

    private const val VIVO_PUSH_APP_ID = "com.vivo.push.app_id"
    private const val VIVO_PUSH_API_KEY = "com.vivo.push.api_key"

    /**
     * Written by setNotificationCallback and read by onNotificationOpened. While it is null,
     * opened notifications are only logged.
     */
    private var notificationCallback: IAliPushCallback? = null

    /**
     * 创建阿里云的 [CommonCallback] 实例.
     * 已经跟 [Callback] 做了关联
     */
    private fun createCommonCallback(action: String, callback: Callback<Boolean>? = null): CommonCallback {
        // Adapts the SDK callback: failure becomes (false, XDGError 60001) carrying the SDK code
        // and message, and success becomes (true, null). The success response string is only
        // logged and never passed on. With a null callback both paths just log.
        return object : CommonCallback {
            override fun onFailed(errorCode: String?, errorMessage: String?) {
                XDLogger.w("AliPushSDKHelper $action failed: $errorCode, $errorMessage")
                callback?.onCallback(false, XDGError(
                    60001,
                    "$action failed: errorCode=$errorCode, errorMsg=$errorMessage"
                ))
            }

            override fun onSuccess(response: String?) {
                XDLogger.i("AliPushSDKHelper $action success: $response")
                callback?.onCallback(true, null)
            }
        }
    }

    /**
     * Strips one leading "id=" prefix, so "id=12345" becomes "12345". Values without the prefix
     * are returned unchanged. A missing key, or a value not stored as a String, gives null because
     * Bundle.getString returns null in both cases.
     */
    private fun getMetaDataValue(metaDataBundle: Bundle, key: String): String? {
        val value = metaDataBundle.getString(key)
        if (value?.startsWith("id=") == true) {
            return value.replaceFirst("id=", "")
        }
        return value
    }

    /*
     * 初始化 阿里云推送 SDK
     */
    private fun initSdk(applicationContext: Context, appKey: String, appSecret: String) {
        val configBuilder = PushInitConfig.Builder()
            .appKey(appKey).appSecret(appSecret)

        // The application is set on the builder only for an Application context; any other context
        // builds the config without it.
        if (applicationContext is Application) {
            configBuilder.application(applicationContext)
        }
        // 初始化
        PushServiceFactory.init(configBuilder.build())
        // 创建通知渠道
        val channelName = XDConfigManager.getInstance().xdConfig?.pushConfig?.channelName?.takeIf {
            it.isNotEmpty()
        } ?: XD_CHANNEL_NAME

        // The channel is created after PushServiceFactory.init and before the vendor channels are
        // registered.
        NotificationUtility.createNotificationChannelAboveOreo(
            applicationContext,
            channelName
        )

        // 注册第三方通道
        initThirdPush(applicationContext)
    }

    /*
     * 初始化第三方推送通道
     */
    private fun initThirdPush(applicationContext: Context) {
        // Any failure while reading the manifest is logged and turned into null. That null, like a
        // missing metaData bundle, silently skips all vendor registration while leaving the main
        // SDK initialised.
        val info = try {
            applicationContext.packageManager.getApplicationInfo(
                applicationContext.packageName,
                PackageManager.GET_META_DATA
            )
        } catch (throwable: Throwable) {
            XDLogger.w("AliPushSDKHelper get meta date error: ${throwable.message}")
            null
        }

        val metaData = info?.metaData ?: return

        // Huawei and Honor are registered only when the context is an Application. The other
        // vendors are registered for any Context.
        if (applicationContext is Application) {
            // 注册华为推送
            if (metaData.containsKey(HUAWEI_PUSH_APP_ID)) {
                // Every vendor registration goes through registerAuxiliaryPushService, so one
                // vendor throwing does not stop the ones after it.
                registerAuxiliaryPushService {
                    HuaWeiRegister.register(applicationContext)
                }
            }
            // 注册荣耀推送
            if (metaData.containsKey(HONOR_PUSH_APP_ID)) {
                registerAuxiliaryPushService {
                    HonorRegister.register(applicationContext)
                }
            }
        }

        // 注册vivo推送
        if (metaData.containsKey(VIVO_PUSH_APP_ID) && metaData.containsKey(VIVO_PUSH_API_KEY)) {
            registerAuxiliaryPushService {
                VivoRegister.register(applicationContext)
            }
        }

        // 注册小米推送
        if (metaData.containsKey(MI_PUSH_APP_ID) && metaData.containsKey(MI_PUSH_APP_KEY)) {
            registerAuxiliaryPushService {
                // containsKey only proves the key exists. The values passed here can still be null
                // if the manifest stored them as a non-String type.
                MiPushRegister.register(
                    applicationContext,
                    getMetaDataValue(metaData, MI_PUSH_APP_ID),
                    getMetaDataValue(metaData, MI_PUSH_APP_KEY)
                )
            }
        }

        // 注册oppo推送
        if (metaData.containsKey(OPPO_PUSH_APP_KEY) && metaData.containsKey(OPPO_PUSH_APP_SECRET)) {
            registerAuxiliaryPushService {
                OppoRegister.register(
                    applicationContext,
                    getMetaDataValue(metaData, OPPO_PUSH_APP_KEY),
                    getMetaDataValue(metaData, OPPO_PUSH_APP_SECRET)
                )
            }
        }

        // 注册魅族推送
        if (metaData.containsKey(MEIZU_PUSH_APP_ID) && metaData.containsKey(MEIZU_PUSH_APP_KEY)) {
            registerAuxiliaryPushService {
                MeizuRegister.register(
                    applicationContext,
                    getMetaDataValue(metaData, MEIZU_PUSH_APP_ID),
                    getMetaDataValue(metaData, MEIZU_PUSH_APP_KEY)
                )
            }
        }
    }

    /**
     * Catches any Throwable, including Errors, and only logs it; the caller gets no signal that
     * registration failed.
     */
    private fun registerAuxiliaryPushService(register: () -> Unit) {
        try {
            register()
        } catch (ex: Throwable) {
            XDLogger.w("register push error: $ex")
        }
    }

    /**
     * Both the key and the secret must be non-null and non-empty; a null config fails as well. A
     * warning is logged on every failed check, not just the first.
     */
    private fun validateAliPushConfig(aliyunConfig: AliyunConfig?): Boolean {
        if (aliyunConfig?.pushKeyAndroid.isNullOrEmpty()
            || aliyunConfig?.pushSecretAndroid.isNullOrEmpty()
        ) {
            XDLogger.w("Failed to auto initialize the Push SDK, push config is empty.")
            return false
        }
        return true
    }

    /**
     * Reports true only when the SDK answers exactly "on". Any other answer, such as "off" or
     * null, reports false with the response in the error message.
     */
    fun checkPushChannelStatus(callback: Callback<Boolean>?) {
        val xdConfig = XDConfigManager.getInstance().xdConfig
        if (!validateAliPushConfig(xdConfig?.aliyunConfig)) {
            callback?.onCallback(false, XDGError(
                60001,
                "checkPushChannelStatus failed, push config is empty"
            ))
            return
        }
        PushServiceFactory.getCloudPushService().checkPushChannelStatus(object : CommonCallback {
            override fun onSuccess(response: String?) {
                XDLogger.i("AliPushSDKHelper checkPushChannelStatus success: $response")
                if ("on" == response) {
                    callback?.onCallback(true, null)
                } else {
                    callback?.onCallback(false, XDGError(
                        60001,
                        "checkPushChannelStatus failed: response=$response"
                    ))
                }
            }

            override fun onFailed(errorCode: String?, errorMsg: String?) {
                XDLogger.w("AliPushSDKHelper checkPushChannelStatus failed: $errorCode, $errorMsg")
                callback?.onCallback(false, XDGError(
                    60001,
                    "checkPushChannelStatus failed: errorCode=$errorCode, errorMsg=$errorMsg"
                ))
            }
        })
    }

    fun getDeviceId(): Single<String> {
        val xdConfig = XDConfigManager.getInstance().xdConfig
        if (!validateAliPushConfig(xdConfig?.aliyunConfig)) {
            return Single.error(XDGError(
                60001,
                "getDeviceId failed, push config is empty"
            ))
        }
        // Reads the device id synchronously at call time. A null id becomes an empty string
        // instead of an error, so callers must treat "" as "no id".
        return Single.just(PushServiceFactory.getCloudPushService().deviceId ?: "")
    }

    /*
     * 初始化阿里云推送
     */
    fun init(applicationContext: Context) {
        // A missing or invalid config makes init return silently with no error, so the later calls
        // are what report the problem.
        val xdConfig = XDConfigManager.getInstance().xdConfig
        xdConfig ?: return

        if (!validateAliPushConfig(xdConfig.aliyunConfig)) {
            return
        }

        // Both values are non-empty here because validateAliPushConfig has just passed.
        val appKey = xdConfig.aliyunConfig.pushKeyAndroid
        val appSecret = xdConfig.aliyunConfig.pushSecretAndroid
        initSdk(applicationContext, appKey, appSecret)
    }

    /**
     * Logs and forwards the event to notificationCallback when one is set.
     */
    fun onNotificationOpened(title: String?, summary: String?, extraMap: Map<String, String>?) {
        XDLogger.i("Notification Callback onOpened: title=$title, summary=$summary, extraMap=$extraMap")
        notificationCallback?.onOpened(title, summary, extraMap)
    }

    /**
     * 注册设备到阿里云的消息推送.
     * 返回的是注册 阿里云消息推送 中返回的 deviceId
     */
    fun registerPush(applicationContext: Context): Single<String> {
        val xdConfig = XDConfigManager.getInstance().xdConfig

        if (!validateAliPushConfig(xdConfig?.aliyunConfig)) {
            return Single.error(XDGError(
                60001,
                "registerPush failed, push config is empty"
            ))
        }

        // Single.create is lazy: nothing reaches the SDK until subscription, and every new
        // subscription calls register again.
        return Single.create { emitter ->
            try {
                val pushService = PushServiceFactory.getCloudPushService()
                // Sets SDK log level 1 only when EnvHelper reports debuggable logging.
                if (EnvHelper.isLogDebuggable()) {
                    pushService.setLogLevel(1)
                }

                pushService.register(applicationContext,
                    createCommonCallback("registerPush") { success, error ->
                        if (success == true) {
                            // The device id is re-read from the service after success, because
                            // createCommonCallback does not pass the response along. A null id is
                            // emitted as "".
                            val deviceId = PushServiceFactory.getCloudPushService().deviceId ?: ""
                            emitter.safeOnSuccess(deviceId)
                        } else {
                            // A fallback error in case the callback reports failure without an
                            // error; createCommonCallback itself always supplies one.
                            val err: Throwable = error
                                ?: XDGError(60001, "registerPush failed")
                            emitter.safeOnError(err)
                        }
                    })
            } catch (ex: Throwable) {
                // Synchronous exceptions from getCloudPushService or register become onError
                // instead of escaping the subscription.
                emitter.safeOnError(ex)
            }
        }
    }

    /**
     * Replaces any earlier callback; passing null clears it.
     */
    fun setNotificationCallback(callback: IAliPushCallback?) {
        notificationCallback = callback
    }

    /**
     * Same validate-then-call pattern as checkPushChannelStatus. Here the SDK result reaches the
     * caller through createCommonCallback as true, or false with error 60001.
     */
    fun turnOffPushChannel(callback: Callback<Boolean>?) {
        val xdConfig = XDConfigManager.getInstance().xdConfig
        if (!validateAliPushConfig(xdConfig?.aliyunConfig)) {
            callback?.onCallback(false, XDGError(
                60001,
                "turnOffPushChannel failed, push config is empty"
            ))
            return
        }
        PushServiceFactory.getCloudPushService().turnOffPushChannel(
            createCommonCallback("turnOffPushChannel", callback)
        )
    }

    /**
     * Follows the same validation and callback path as turnOffPushChannel.
     */
    fun turnOnPushChannel(activity: Activity, callback: Callback<Boolean>?) {
        val xdConfig = XDConfigManager.getInstance().xdConfig
        if (!validateAliPushConfig(xdConfig?.aliyunConfig)) {
            callback?.onCallback(false, XDGError(
                60001,
                "turnOnPushChannel failed, push config is empty"
            ))
            return
        }
        PushServiceFactory.getCloudPushService().turnOnPushChannel(
            createCommonCallback("turnOnPushChannel", callback))
    }
}
