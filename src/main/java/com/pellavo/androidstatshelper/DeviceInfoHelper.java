/*
 * Collects device, network, package and timing facts for the running app, returned as plain
 * strings or numbers. The Context constructor caches the connectivity, telephony and package
 * services and the package name. Each public getter reads these on demand and changes no shared
 * state, so the getters can be called in any order. Getters that touch a platform service wrap the
 * call in a try block, log any failure under TAG and return an empty or placeholder value instead
 * of throwing.
 */
package com.pellavo.androidstatshelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.system.Os;
import android.system.OsConstants;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.security.MessageDigest;

public class DeviceInfoHelper {
    private final String TAG = "[Info] DeviceInfoHelper";
    /**
     * Clock ticks per second, read from sysconf by the Context constructor; it stays 0 when the
     * protected constructor is used.
     */
    private long jiffyHz = 0;
    private final Context context;

    // Vars used by GUID calculcation
    private PackageManager pm;
    private String packageName;

    // Connectivity related
    private ConnectivityManager cm;
    private TelephonyManager tm;

    /**
     * Leaves the context and every service handle null. The getters that need them then hit a null
     * check or a caught exception and return their empty or default result.
     */
    protected DeviceInfoHelper() {
        context = null;
    }

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input gives null rather than an empty string, so callers that concatenate
        // the result get the text "null".
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns negative bytes into 0..255 before formatting.
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Pads single-digit values so each byte takes exactly two lowercase hex characters,
            // e.g. 0x0A becomes "0a"; a 16-byte MD5 digest therefore becomes 32 characters.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    @SuppressLint("PrivateApi")
    private String getCDMACountryIso() {
        try {
            // Reads the hidden SystemProperties class by reflection, so any lookup or invoke
            // failure lands in the catch block below and yields an empty string.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            String operator = (String) get.invoke(systemProperties, "ro.cdma.home.operator.numeric");
            if (operator.length() < 3) {
                return "";
            }
            // Only the first three digits are matched, e.g. an operator value of "310120" gives
            // 310 and returns "US". Codes not listed in the switch fall through to the empty
            // result.
            String code = operator.substring(0, 3);
            switch (Integer.parseInt(code)) {
                case 204:
                    return "NL";
                case 247:
                    return "LV";
                case 255:
                    return "UA";
                case 262:
                    return "DE";
                case 283:
                    return "AM";
                case 460:
                    return "CN";
                case 232:
                    return "AT";
                case 330:
                    return "PR";
                case 450:
                    return "KR";
                case 310:
                case 311:
                case 312:
                case 316:
                    return "US";
                case 414:
                    return "MM";
                case 634:
                    return "SD";
                case 434:
                    return "UZ";
                case 619:
                    return "SL";
                case 455:
                    return "MO";
            }
        } catch (Exception e) {
            // Non-numeric digits (NumberFormatException) or a null property value also end here
            // and return "".
            Log.d(TAG, "Get CDMA country code failed: " + e.toString());
        }
        return "";
    }

    /**
     * Results that are two characters long are lowercased. Other values from the telephony manager
     * are returned unchanged, and an exception leaves the last value assigned, which is "" when
     * the first call throws.
     */
    public String GetArea() {
        String countryCode = "";
        try {
            countryCode = tm.getSimCountryIso();
            if (countryCode != null && countryCode.length() == 2) {
                Log.d(TAG, "Get country code Success: " + countryCode);
                countryCode = countryCode.toLowerCase();
            } else {
                // Only CDMA phones use the system-property lookup, whose upper-case result is
                // lowercased below; other phones fall back to the network country code.
                if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                    countryCode = getCDMACountryIso();
                } else {
                    countryCode = tm.getNetworkCountryIso();
                }
                if (countryCode != null && countryCode.length() == 2) {
                    countryCode = countryCode.toLowerCase();
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Get country code failed: " + e.toString());
        }

        return countryCode;
    }

    public String GetDeviceName() {
        String deviceName = "";
        // Keys are tried in order, and the first non-empty setting wins. For example, if
        // "device_name" is unset but "bluetooth_name" is set, the Bluetooth name is returned.
        String[] deviceNameKeys = new String[]{
                "device_name",
                "bluetooth_name"
        };
        for (String key : deviceNameKeys) {
            try {
                deviceName = Settings.Secure.getString(context.getContentResolver(), key);
            } catch (Exception e) {
                // A failed lookup is treated like an empty value, so the loop moves on to the next
                // key.
                Log.d(TAG, "Fetching device name failed: " + e);
                deviceName = "";
            }

            if (deviceName == null || deviceName.equals("")) {
                continue;
            } else {
                return deviceName;
            }
        }
        return "";
    }

    public String GetGuid() {

        // GUID is a concat of |First Install Time| and app's process id, hashed in MD5.
        String guid = "";
        try {
            // Without a package manager or package name, the method returns "" without hashing
            // anything.
            if (pm != null && packageName != null && packageName != "") {
                PackageInfo pi = pm.getPackageInfo(packageName, 0);
                long firstInstallTimeMilli = pi.firstInstallTime;
                int pid = android.os.Process.myPid();
                // The key has the form "<firstInstallTime>-<pid>", e.g. "123456-4321". Because the
                // pid is part of it, the guid stays the same within one process but differs after
                // a restart that gets a new pid.
                String KEY_GUID = String.valueOf(firstInstallTimeMilli) + "-" + String.valueOf(pid);
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] arr = md.digest(KEY_GUID.getBytes());
                // The result is "v1-" followed by 32 hex characters from the MD5 digest.
                String arr_s = "v1-" + bytesToHexString(arr);
                guid = arr_s;
                Log.d(TAG, "Guid - key : " + KEY_GUID);
                Log.d(TAG, "Guid - value : " + guid);
            }
        } catch (Exception e) {
            Log.d(TAG, "Get guid failed :" + e.toString());
            return "";
        }
        return guid;
    }

    public String GetNetworkProvider() {

        String networkProvider = "";

        try {
            // An exception, e.g. when tm is null, leaves the result as "".
            networkProvider = tm.getNetworkOperatorName();
        } catch (Exception e) {
            Log.d(TAG, "GetNetworkProvider failed");
        }
        return networkProvider;
    }

    public String GetNetworkType() {
        // "Unknown" is kept for connected networks that are neither Wi-Fi nor mobile, for mobile
        // subtypes not listed below, and when an exception occurs.
        String networkType = "Unknown";
        try {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkType = "WIFI";
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    switch (networkInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_GSM:
                            networkType = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                            networkType = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                        case TelephonyManager.NETWORK_TYPE_IWLAN:
                        case 19: // LTE_CA, hidden in the SDK
                            networkType = "4G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_NR:
                            networkType = "5G";
                            break;
                    }
                }
            } else {
                // "N/A" means there is no active network, or the active network is not connected.
                networkType = "N/A";
            }
        } catch (Exception e) {
            Log.d(TAG, "GetNetworkType failed");
        }
        return networkType;
    }

    public String GetPackageVersionCode() {
        String versionCode = "";
        try {
            if (pm != null && packageName != null && packageName != "") {
                PackageInfo pi = pm.getPackageInfo(packageName, 0);
                // Below API 28 the int versionCode field is used. From API 28 on,
                // getLongVersionCode is used, which also carries versionCodeMajor in its upper 32
                // bits.
                if (Build.VERSION.SDK_INT < 28) {
                    versionCode = String.valueOf(pi.versionCode);
                } else if (Build.VERSION.SDK_INT >= 28) {
                    versionCode = String.valueOf(pi.getLongVersionCode());
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Get Version Code failed :" + e.toString());
            return "";
        }
        return versionCode;
    }

    public String GetPackageVersionName() {
        String packageVersionName = "";
        try {
            if (pm != null && packageName != null && packageName != "") {
                PackageInfo pi = pm.getPackageInfo(packageName, 0);
                // versionName may itself be null, and that null is returned unchanged.
                packageVersionName = pi.versionName;
            }
        } catch (Exception e) {
            Log.d(TAG, "Get Package Version Name failed :" + e.toString());
            return "";
        }
        return packageVersionName;
    }

    public String GetRom() {
        String romVersion = "";
        romVersion = Build.DISPLAY;
        return romVersion;
    }

    public long GetStartTime() {
        // Process.getStartElapsedRealtime only exists from API 24, so older devices report 0.
        if (Build.VERSION.SDK_INT < 24) {
            return 0;
        }
        final long processUptimeMilli = android.os.Process.getStartElapsedRealtime();
        final long systemUptimeMilli = SystemClock.elapsedRealtime();
        final long processUptimeSeconds = processUptimeMilli / 1000;
        final long systemUptimeSeconds = systemUptimeMilli / 1000;
        final long currentUnixSeconds = System.currentTimeMillis() / 1000;
        // Subtracting the process's age from the current Unix time gives its start time in Unix
        // seconds. For example, now 1000000 s, uptime 5000 s and process start at elapsed 4000 s
        // give 1000000 − 1000 = 999000. Each value is truncated to whole seconds first, so the
        // result can be off by about a second.
        long startTime = currentUnixSeconds - (systemUptimeSeconds - processUptimeSeconds);
        return startTime;
    }


    // **** Constructor ****
    public DeviceInfoHelper(Context context) {
        // The context must be non-null; every service handle below is looked up through it once
        // and cached for the getters.
        this.context = context;
        cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        jiffyHz = Os.sysconf(OsConstants._SC_CLK_TCK);
        pm = context.getPackageManager();
        packageName = context.getPackageName();
    }
}
