/*
 * Exposes payment functions to other modules through the Isc service registry under the name
 * "XDPayment". init first configures the payment feature factory from the package type, then
 * branches on region: CN config registers IscPaymentCN, while any other region registers a
 * third-party payment scheme handler, loads the global payment service class by reflection,
 * registers it and calls its "init". Failures in those registration steps are caught and logged
 * rather than thrown. logCallCCTPageInfo forwards a ResolveInfo to the payment logger under the
 * currently active web trace id.
 */
package com.xd.sdk.payment.isc

import android.app.Activity
import android.content.pm.ResolveInfo

import androidx.annotation.Keep

import com.xd.sdk.common.data.model.InitParams
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.isc.IscMethod
import com.xd.sdk.core.isc.IscService
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.scheme.SchemeDispatcher
import com.xd.sdk.payment.PaymentFeatureFactory
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.cn.isc.IscPaymentCN
import com.xd.sdk.payment.scheme.ThirdPartyPaymentSchemeHandler

/**
 * 提供给其他模块调用的 Isc 接口
 */
@IscService("XDPayment")
@Keep
object IscXDPaymentService {
    @IscMethod("init")
    @JvmStatic
    fun init(activity: Activity, initParams: InitParams) {
        // Runs before the region branch, so the factory is configured whichever payment backend is
        // registered afterwards.
        PaymentFeatureFactory.init(initParams.packageType)
        val isUpayVendor = XDConfigManager.getInstance().isRegionTypeCN
        if (isUpayVendor) {
            kotlin.runCatching {
                IscServiceManager.register(IscPaymentCN::class.java)
            }.onFailure { e ->
                XDLogger.e("register IscPaymentCN failed: ${e.message}")
            }
        } else {
            SchemeDispatcher.registerHandler(ThirdPartyPaymentSchemeHandler())
            kotlin.runCatching {
                // 这里反射调用
                val clazz = Class.forName("com.xd.sdk.payment.global.isc.IscPaymentGlobal")
                IscServiceManager.register(clazz)
                // The service is fetched by the name "XDPaymentGlobal" right after registration;
                // if the class is absent, Class.forName throws, so nothing is registered and the
                // error is only logged.
                IscServiceManager.getService("XDPaymentGlobal").directCall("init")
            }.onFailure { e ->
                XDLogger.e("init IscPaymentGlobal failed: ${e.message}")
            }
        }
    }

    @IscMethod("logCallCCTPageInfo")
    @JvmStatic
    fun logCallCCTPageInfo(resolveInfo: ResolveInfo) {
        XDLogger.i("logCallCCTPageInfo called: $resolveInfo")
        // The trace id is read at call time, so the page info attaches to whatever web trace
        // PaymentLogger holds as active at that moment.
        val traceId = PaymentLogger.activeWebTrace
        PaymentLogger.callCCTPageInfo(traceId, resolveInfo)
    }
}
