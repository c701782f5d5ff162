package com.xd.intl.web.function

import android.os.Build
import android.os.LocaleList

import com.xd.intl.common.XDGSDK
import com.xd.intl.common.net.CommonParameterManager
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.ServerTimeManager
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction

import java.util.LinkedHashMap
import java.util.Locale

/**
 * 获取设备与SDK信息
 *
 */
class DeviceInfoWebFunction : IWebFunction {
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
        if (!XDGSDK.isInitialized()) {
            callbackFunction.callback(WebBridgeResponse.Failed(error = "sdk not initialized"))
            return
        }
        val head = CommonParameterManager.getInstance().argumentsLoader?.convertToHeadMap(
            ServerTimeManager.getInstance().calibrationTime
        )
        val map: MutableMap<String, String> = head ?: LinkedHashMap()
        map["lang"] = getLangValue()
        map["sdkLang"] = Res.getLang()
        map["sdkVer"] = "6.28.2"
        map["sdkVerCode"] = "6028020"
        XDConfigManager.getInstance().xdConfig?.let {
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
