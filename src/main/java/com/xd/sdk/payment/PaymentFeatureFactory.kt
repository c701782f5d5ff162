/*
 * Picks the IPaymentFeatures backend for the current region and package type. init stores the
 * package type once; create returns a new CN implementation for the CN region, otherwise fetches
 * one from the XDPaymentGlobal service and wraps any failure in XDResult.Failure.
 */
package com.xd.sdk.payment

import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.data.model.PackageType
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.base.XDResult
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.payment.impl.CNPaymentFeatures
import java.util.concurrent.atomic.AtomicBoolean

object PaymentFeatureFactory {
    private val initialized = AtomicBoolean(false)
    private lateinit var packageType: PackageType
    fun init(packageType: PackageType) {
        // Only the first call stores a value; later calls with another type are ignored.
        if (!initialized.compareAndSet(false, true)) return
        this.packageType = packageType
    }

    fun create(): XDResult<IPaymentFeatures> {
        // Checked before the init flag, so the CN path works even if init was never called.
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            return XDResult.Success(CNPaymentFeatures())
        }
        if (!initialized.get()) {
            return XDResult.Failure(XDGError.notInitError("Payment has not setup PackageType."))
        }
        return try {
            val method = when (packageType) {
                PackageType.Normal -> "getCCTPaymentFeatures"
                PackageType.GooglePlay -> "getPaymentFeatures"
            }
            val service = IscServiceManager.getService("XDPaymentGlobal")
            // A missing service or a result of another type throws and lands in the catch below.
            val result = service.directCall(method) as IPaymentFeatures
            XDResult.Success(result)
        } catch (e: Exception) {
            XDLogger.e("PaymentFeatureFactory create failed: ${e.message}")
            XDResult.Failure(
                XDGError(
                    60030,
                    "Payment global module not available: ${e.message}"
                )
            )
        }
    }
}
