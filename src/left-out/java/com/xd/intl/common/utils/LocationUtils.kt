/*
 * Builds an XDGRegionInfo holding a country code, the source of that code and the default time
 * zone id. The full variant reads the SIM country when a TelephonyManager is available. Otherwise
 * it falls back to the first locale from g_2.a(...).d(0), or to Locale.getDefault() if that call
 * throws. The variant without device info skips the SIM entirely.
 */
package com.xd.intl.common.utils

import android.content.Context
import android.content.res.Resources
import android.telephony.TelephonyManager
import androidx.core.os.g_2
import com.xd.intl.common.bean.XDGRegionInfo
import java.util.Locale
import java.util.TimeZone

object LocationUtils {

    fun getLocalLocationParam(context: Context): XDGRegionInfo {
        var locationInfo = XDGRegionInfo()
        val tm = context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // Without a TelephonyManager no country code is set at all, and only the time zone is
        // filled in.
        if (tm != null) {
            // Prefer the SIM country, fall back to the system locale
            val countryCode = tm.simCountryIso.takeIf { !it.isNullOrEmpty() }
            if (countryCode != null) {
                locationInfo.countryCode = countryCode
                locationInfo.locationInfoType = "sim"
            } else {
                val locale = try {
                    g_2.a(Resources.getSystem().configuration).d(0)
                } catch (e: Exception) {
                    Locale.getDefault()
                }
                // An empty country string is still stored and marked as locale, since only null is
                // skipped.
                locale?.country?.let { country ->
                    locationInfo.countryCode = country
                    locationInfo.locationInfoType = "locale"
                }
            }
        }
        locationInfo.timeZone = TimeZone.getDefault().id

        return locationInfo
    }

    fun getLocalLocationParamWithoutDeviceInfo(context: Context): XDGRegionInfo {
        var locationInfo = XDGRegionInfo()

        val locale = try {
            g_2.a(Resources.getSystem().configuration).d(0)
        } catch (e: Exception) {
            Locale.getDefault()
        }
        locale?.country?.let { country ->
            locationInfo.countryCode = country
            locationInfo.locationInfoType = "locale"
        }

        locationInfo.timeZone = TimeZone.getDefault().id
        return locationInfo
    }
}
