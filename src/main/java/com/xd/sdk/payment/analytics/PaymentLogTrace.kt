/*
 * Carries the identifiers of one payment attempt for analytics and passes them between Android
 * components as a Parcelable. Companion helpers build traces with fixed platform, type and channel
 * labels per purchase path, while tradeNo and bankTradeNo start empty and are filled in later. The
 * parcel holds seven strings, written and read in the same order.
 */
package com.xd.sdk.payment.analytics

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

/**
 * eventSessionId defaults to a new random UUID, so each trace gets its own session id unless one
 * is passed in.
 */
class PaymentLogTrace(
    val eventSessionId: String = UUID.randomUUID().toString(),
    val productId: String,
    paymentPlatform: String,
    paymentType: String,
    paymentChannel: String
) : Parcelable {
    var paymentPlatform: String = paymentPlatform
    var paymentType: String = paymentType
    var paymentChannel: String = paymentChannel

    /**
     * Volatile so a value set on one thread is seen by reads on another; empty means not yet
     * known.
     */
    @Volatile
    var tradeNo: String = ""

    @Volatile
    var bankTradeNo: String = ""

    /**
     * Reads fields in the exact order writeToParcel writes them; a null string becomes empty,
     * except the session id, which gets a fresh UUID.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString() ?: UUID.randomUUID().toString(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    ) {
        // Read after the delegated constructor call because these two are not constructor
        // parameters.
        tradeNo = parcel.readString() ?: ""
        bankTradeNo = parcel.readString() ?: ""
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Changing this order or count breaks every trace read back by the private constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(eventSessionId)
        dest.writeString(productId)
        dest.writeString(paymentPlatform)
        dest.writeString(paymentType)
        dest.writeString(paymentChannel)
        dest.writeString(tradeNo)
        dest.writeString(bankTradeNo)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentLogTrace> = object : Parcelable.Creator<PaymentLogTrace> {
            override fun createFromParcel(parcel: Parcel): PaymentLogTrace {
                return PaymentLogTrace(parcel)
            }

            override fun newArray(size: Int): Array<PaymentLogTrace?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * The Google helpers differ only in paymentType, which names the path: plain, pending,
         * repay, restore or unexpected.
         */
        @JvmStatic
        fun google(productId: String): PaymentLogTrace {
            return PaymentLogTrace(
                productId = productId,
                paymentPlatform = "Google",
                paymentType = "Google",
                paymentChannel = "Google"
            )
        }

        @JvmStatic
        fun googlePending(productId: String): PaymentLogTrace {
            return PaymentLogTrace(
                productId = productId,
                paymentPlatform = "Google",
                paymentType = "Google_pending",
                paymentChannel = "Google"
            )
        }

        @JvmStatic
        fun googleRepay(productId: String): PaymentLogTrace {
            return PaymentLogTrace(
                productId = productId,
                paymentPlatform = "Google",
                paymentType = "Google_repay",
                paymentChannel = "Google"
            )
        }

        @JvmStatic
        fun googleRestore(productId: String): PaymentLogTrace {
            return PaymentLogTrace(
                productId = productId,
                paymentPlatform = "Google",
                paymentType = "Google_restore",
                paymentChannel = "Google"
            )
        }

        @JvmStatic
        fun googleUnexpected(productId: String): PaymentLogTrace {
            return PaymentLogTrace(
                productId = productId,
                paymentPlatform = "Google",
                paymentType = "Google_unexpected",
                paymentChannel = "Google"
            )
        }

        @JvmStatic
        fun nativePay(productId: String): PaymentLogTrace {
            // NativePay and Web leave type and channel empty; both are vars and can be set
            // afterwards.
            return PaymentLogTrace(
                productId = productId,
                paymentPlatform = "NativePay",
                paymentType = "",
                paymentChannel = ""
            )
        }

        @JvmStatic
        fun web(productId: String): PaymentLogTrace {
            return PaymentLogTrace(
                productId = productId,
                paymentPlatform = "Web",
                paymentType = "",
                paymentChannel = ""
            )
        }

    }
}
