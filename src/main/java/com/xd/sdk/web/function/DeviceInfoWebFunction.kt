/*
 * Answers the page with a flat string map of request header values plus locale, SDK and app
 * identifiers, built only once the SDK reports it is initialized. The header map comes from the
 * common parameter loader, stamped with the server-calibrated time. When no loader is set, an
 * empty LinkedHashMap is used instead. The fixed keys written afterwards replace any header
 * entries with the same names.
 */
package com.xd.sdk.web.function

import android.os.Build
import android.os.LocaleList

import com.xd.sdk.common.XDGCommon
import com.xd.sdk.common.net.CommonParameterManager
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.ServerTimeManager
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction

import java.util.LinkedHashMap
import java.util.Locale

/**
 * 获取设备与SDK信息
 *
 */
class DeviceInfoWebFunction : IWebFunction {
    /**
     * Uses the first entry of the system locale list on API 24 and later, otherwise the default
     * locale. For English in the United States this gives en_US, and a locale with no country
     * gives en_.
     */
    private fun getLangValue(): String {
        val locale: Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList.getDefault().get(0)
        } else {
            Locale.getDefault()
        }
        return locale.language + "_" + locale.country
    }

    override fun getName(): String {
        return "getDeviceInfo"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        if (!XDGCommon.isInitialized()) {
            callbackFunction.callback(WebBridgeResponse.Failed(msg = "sdk not initialized"))
            return
        }
        val head = CommonParameterManager.getInstance().argumentsLoader?.convertToHeadMap(
            ServerTimeManager.instance.getCalibrationTime()
        )
        val map: MutableMap<String, String> = head ?: LinkedHashMap()
        map["lang"] = getLangValue()
        map["sdkLang"] = Res.getLang()
        map["sdkVer"] = "7.7.3"
        map["sdkVerCode"] = "7070300"
        XDConfigManager.getInstance().xdConfig?.let {
            // appId and clientId are added only when a config exists and the value is non-empty.
            // countryCode follows the same rule, and regionType appears only for the CN region
            // type, so absent values are left out rather than sent empty.
            it.appId.takeIf { item -> !item.isNullOrEmpty() }?.let { item -> map["appId"] = item }
            it.clientId.takeIf { item -> !item.isNullOrEmpty() }?.let { item -> map["clientId"] = item }
        }
        EnvHelper.getTargetCountryOrRegion().takeIf { item -> !item.isNullOrEmpty() }?.let {
            map["countryCode"] = it
        }
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            map["regionType"] = "CN"
        }
        callbackFunction.callback(
            WebBridgeResponse.Success(
                data = map
            )
        )
    }

}
