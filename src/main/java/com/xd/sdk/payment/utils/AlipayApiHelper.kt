/*
 * Checks whether the Alipay SDK can be loaded and whether an Alipay wallet app is installed, and
 * switches the SDK between its sandbox and online environments. Every failure is caught and
 * logged, so none of these calls throws.
 */
package com.xd.sdk.payment.utils

import android.content.Context
import com.alipay.sdk.app.EnvUtils
import com.alipay.sdk.app.PayTask
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.AppUtils
import kotlin.jvm.JvmStatic

object AlipayApiHelper {
    private const val ALIPAY_ONLINE_PACKAGE_NAME = "com.eg.android.AlipayGphone"
    private const val ALIPAY_SANDBOX_PACKAGE_NAME = "com.eg.android.AlipayGphoneRC"
    private const val ALIPAY_HK_PACKAGE_NAME = "hk.alipay.wallet"

    /**
     * Catches Throwable rather than Exception, so a missing-class error also yields false instead
     * of crashing the caller.
     */
    @JvmStatic
    fun isAlipayEnable(): Boolean {
        return try {
            // Reading a PayTask field fails when the Alipay SDK is not on the classpath
            if (PayTask.h == null) Unit
            true
        } catch (t: Throwable) {
            XDLogger.w("check alipay env error: $t")
            false
        }
    }

    /**
     * True if the online, sandbox or Hong Kong wallet package is installed; the checks stop at the
     * first match.
     */
    @JvmStatic
    fun isAlipayInstalledNative(context: Context): Boolean {
        return AppUtils.checkApkExist(context, ALIPAY_ONLINE_PACKAGE_NAME) || AppUtils.checkApkExist(
            context,
            ALIPAY_SANDBOX_PACKAGE_NAME
        ) || AppUtils.checkApkExist(context, ALIPAY_HK_PACKAGE_NAME)
    }

    @JvmStatic
    fun setEnv(isSandbox: Boolean) {
        // A failure is only logged, so the caller cannot tell whether the environment actually
        // changed.
        try {
            EnvUtils.setEnv(if (isSandbox) EnvUtils.EnvEnum.SANDBOX else EnvUtils.EnvEnum.ONLINE)
        } catch (t: Throwable) {
            XDLogger.w("setEnv error: ${t.message}")
        }
    }
}
