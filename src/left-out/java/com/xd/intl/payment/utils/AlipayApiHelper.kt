/*
 * Reports whether the Alipay SDK is bundled and an Alipay wallet app is installed, and switches
 * the SDK between sandbox and online environments. The SDK checks and the environment switch catch
 * any Throwable and log a warning instead of throwing.
 */
package com.xd.intl.payment.utils

import android.content.Context
import com.alipay.sdk.app.EnvUtils
import com.xd.intl.common.utils.AppUtils
import com.xd.intl.common.utils.XDLogger

object AlipayApiHelper {
    private const val ALIPAY_ONLINE_PACKAGE_NAME = "com.eg.android.AlipayGphone"
    private const val ALIPAY_SANDBOX_PACKAGE_NAME = "com.eg.android.AlipayGphoneRC"
    private const val ALIPAY_HK_PACKAGE_NAME = "hk.alipay.wallet"

    @JvmStatic
    fun isAlipayEnable(): Boolean {
        try {
            // Loading PayTask by name only tests that the SDK classes are present; any failure,
            // including a missing class, yields false.
            Class.forName("com.alipay.sdk.app.PayTask")
            return true
        } catch (e: Throwable) {
            XDLogger.w("check alipay env error: $e")
        }

        return false
    }

    @JvmStatic
    fun isAlipayInstalledNative(context: Context): Boolean {
        // True as soon as any one of the three wallet packages is found.
        return AppUtils.checkApkExist(context, ALIPAY_ONLINE_PACKAGE_NAME) || AppUtils.checkApkExist(
            context,
            ALIPAY_SANDBOX_PACKAGE_NAME
        ) || AppUtils.checkApkExist(context, ALIPAY_HK_PACKAGE_NAME)
    }

    @JvmStatic
    fun setEnv(sandbox: Boolean) {
        try {
            EnvUtils.setEnv(if (sandbox) EnvUtils.EnvEnum.SANDBOX else EnvUtils.EnvEnum.ONLINE);
        } catch (e: Throwable) {
            XDLogger.w("setEnv error: ${e.message}")
        }
    }
}
