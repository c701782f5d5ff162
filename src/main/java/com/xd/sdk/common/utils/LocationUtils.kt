/*
 * Builds an XDGRegionInfo holding a country code, the source it came from and the default time
 * zone ID. getLocalLocationParam prefers the SIM country ISO and falls back to the first system
 * locale; getLocalLocationParamWithoutDeviceInfo uses only the locale.
 */
package com.xd.sdk.common.utils

import android.content.Context
import android.content.res.Resources
import android.telephony.TelephonyManager
import androidx.core.os.ConfigurationCompat
import com.xd.sdk.common.bean.XDGRegionInfo
import java.util.Locale
import java.util.TimeZone

object LocationUtils {

    fun getLocalLocationParam(context: Context): XDGRegionInfo {
        val info = XDGRegionInfo()
        //设备的国家码
        val telephonyManager =
            context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // Without a TelephonyManager no country or source is set at all, only the time zone.
        if (telephonyManager != null) {
            var countryCode = telephonyManager.simCountryIso
            // An empty SIM code is treated like a missing one, so the locale fallback runs.
            if (countryCode.isNullOrEmpty()) {
                countryCode = null
            }
            if (countryCode != null) {
                info.countryCode = countryCode
                info.locationInfoType = "sim"
            } else {
                val local = try {
                    ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]
                } catch (e: Exception) {
                    Locale.getDefault()
                }
                // A locale with no region still yields an empty country string, which is stored
                // with the "locale" tag.
                local?.country?.let {
                    info.countryCode = it
                    info.locationInfoType = "locale"
                }
            }
        }
        //上报时区
        info.timeZone = TimeZone.getDefault().id
        return info
    }

    fun getLocalLocationParamWithoutDeviceInfo(): XDGRegionInfo {
        val info = XDGRegionInfo()
        val locale = try {
            ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]
        } catch (e: Exception) {
            Locale.getDefault()
        }

        locale?.country?.let {
            info.countryCode = it
            info.locationInfoType = "locale"
        }
        //上报时区
        info.timeZone = TimeZone.getDefault().id
        return info
    }

}
