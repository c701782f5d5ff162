/*
 * Each getter reads one fact straight from the platform (the package manager, resource
 * configuration, secure settings, window, activity and telephony services, or Build fields) and
 * turns a missing value or a failed read into "", mostly through runCatching. The getters keep no
 * state and do not depend on each other. getTotalRAM alone needs LifeUtil.init to have run; before
 * that it returns "".
 */
package com.xd.sdk.core.utils

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.WindowManager
import com.xd.sdk.core.log.XDLogger
import java.security.MessageDigest

/**
 * Device and package facts sent with every request. Each one comes back as a string, empty when
 * it cannot be read.
 */
object DeviceUtils {

    @JvmStatic
    fun getPackageVersion(context: Context?): String {
        // A null context returns "" before any package lookup.
        context ?: return ""
        return runCatching {
            // versionName may be null, so both a null name and a thrown lookup end as "".
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }.getOrNull() ?: ""
    }

    @JvmStatic
    fun getPackageVersionCode(context: Context?): String {
        context ?: return ""
        return runCatching {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            // From API 28 longVersionCode also carries versionCodeMajor in its upper 32 bits;
            // older devices only have the int versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                info.longVersionCode.toString()
            } else {
                @Suppress("DEPRECATION")
                info.versionCode.toString()
            }
        }.getOrDefault("")
    }

    /**
     * The country of the first locale of the configuration, e.g. "CN".
     */
    @JvmStatic
    fun getCountry(context: Context): String {
        val configuration = context.resources.configuration
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The first locale is the user's top preference; a language-only locale such as "en"
            // has an empty country, so the result is "".
            configuration.locales[0]
        } else {
            @Suppress("DEPRECATION")
            configuration.locale
        }
        return locale?.country ?: ""
    }

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getAndroidId(context: Context): String {
        return runCatching {
            // The setting can be null, and a thrown read and a null value both give "".
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }.getOrNull() ?: ""
    }

    /**
     * The real screen size in pixels as "width*height", e.g. "1080*2400".
     */
    @JvmStatic
    fun getScreenResolution(context: Context): String {
        val metrics = DisplayMetrics()
        // getRealMetrics includes the system bar areas; without a WindowManager the app's own
        // display metrics are used, which can be smaller.
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        if (wm != null) {
            @Suppress("DEPRECATION")
            wm.defaultDisplay.getRealMetrics(metrics)
        } else {
            metrics.setTo(context.resources.displayMetrics)
        }
        return "${metrics.widthPixels}*${metrics.heightPixels}"
    }

    @JvmStatic
    fun getCpuInfo(): String = Build.HARDWARE ?: ""

    /**
     * Total memory in bytes.
     */
    @JvmStatic
    fun getTotalRAM(): String {
        return runCatching {
            // LifeUtil.getApp throws before init, and runCatching turns that into "".
            val am = LifeUtil.getApp().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memoryInfo = ActivityManager.MemoryInfo()
            am.getMemoryInfo(memoryInfo)
            // For example, 8 GiB gives "8589934592".
            memoryInfo.totalMem.toString()
        }.getOrDefault("")
    }

    @JvmStatic
    fun getOSVersion(): String = Build.VERSION.RELEASE ?: ""

    @JvmStatic
    fun getDeviceName(): String = Build.BRAND ?: ""

    /**
     * The MD5 of the package's first signing certificate, as lower-case hex.
     */
    @JvmStatic
    fun getPackageSignature(context: Context): String {
        return runCatching {
            val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // From API 28 the signers come from signingInfo, which can be null; both cases
                // reach the null check below.
                context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                    .signingInfo?.apkContentsSigners
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
            }
            // This return leaves getPackageSignature itself with "" when no certificate is found.
            val cert = signatures?.firstOrNull()?.toByteArray() ?: return ""
            // Each digest byte becomes two hex digits, with negative bytes taken as unsigned (-1
            // gives "ff"). The 16-byte MD5 therefore gives 32 characters.
            MessageDigest.getInstance("MD5").digest(cert).joinToString("") { "%02x".format(it) }
        }.onFailure {
            XDLogger.w("get package signature error: ${it.message}")
        }.getOrDefault("")
    }

    /**
     * The name of the mobile network operator, e.g. "China Mobile".
     */
    @JvmStatic
    fun getCarrier(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // A missing TelephonyManager also gives "".
        return runCatching { tm?.networkOperatorName }.getOrNull() ?: ""
    }

    /**
     * The MCC and MNC of the mobile network operator, e.g. "46000".
     */
    @JvmStatic
    fun getMobileNetworkCode(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // The first three digits are the MCC and the rest the MNC: "46000" is 460 and 00.
        return runCatching { tm?.networkOperator }.getOrNull() ?: ""
    }
}
