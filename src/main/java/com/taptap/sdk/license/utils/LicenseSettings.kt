package com.taptap.sdk.license.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The license state kept on the device. The first online license stores licensedDate; one at least
 * five days later stores licenseAfterFiveDays. Only then is the local license trusted without
 * asking the client.
 */
object LicenseSettings {
    private const val FIVE_DAYS_MS = 5L * 24 * 60 * 60 * 1000
    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences("tap_license_settings", Context.MODE_PRIVATE)
    }

    val licensedDate: Long
        get() = prefs?.getLong("licensed_date", 0L) ?: 0L

    val licenseAfterFiveDays: Long
        get() = prefs?.getLong("license_after_five_days", 0L) ?: 0L

    val licensed: Boolean
        get() = licensedDate != 0L && licenseAfterFiveDays != 0L

    fun saveLicensedDate() {
        prefs?.edit()?.putLong("licensed_date", System.currentTimeMillis())?.apply()
    }

    fun saveLicenseAfterFiveDays() {
        val now = System.currentTimeMillis()
        if (licensedDate != 0L && now - licensedDate >= FIVE_DAYS_MS) {
            prefs?.edit()?.putLong("license_after_five_days", now)?.apply()
        }
    }

    fun savePurchaseData(data: String) {
        prefs?.edit()?.putString("purchase_data", data)?.apply()
    }
}
