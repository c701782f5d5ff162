/*
 * Holds the inputs a payment call needs as an immutable Serializable value, built only through a
 * Builder. Callers get a Builder from newBuilder, chain setters that each return that same
 * Builder, then call build, which copies the current fields into a new instance. Unset strings
 * stay null and payAmount stays 0.0.
 */
package com.xd.sdk.payment.api

import java.io.Serializable

/**
 * 用于记录调用支付必须参数的java bean类
 */
class PayDetailsParams private constructor(
    val gameOrderId: String?,
    val productId: String?,
    val productName: String?,
    val payAmount: Double,
    val roleId: String?,
    val serverId: String?,
    val ext: String?
) : Serializable {

    /**
     * Reads the builder's fields once, so later setter calls on that builder leave an already
     * built object unchanged.
     */
    private constructor(builder: Builder) : this(
        builder.gameOrderId, builder.productId,
        builder.productName, builder.payAmount, builder.roleId,
        builder.serverId, builder.ext
    )

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()

    }

    class Builder {
        /**
         * Internal so the outer class's constructor can read these fields.
         */
        internal var gameOrderId: String? = null
        internal var productId: String? = null
        internal var productName: String? = null
        internal var payAmount: Double = 0.0
        internal var roleId: String? = null
        internal var serverId: String? = null
        internal var ext: String? = null

        fun setGameOrderId(orderId: String?) = apply {

            this.gameOrderId = orderId
        }

        fun setProductId(productId: String?) = apply {
            this.productId = productId
        }

        fun setProductName(productName: String?) = apply {
            this.productName = productName
        }

        fun setPayAmount(payAmount: Double) = apply {
            this.payAmount = payAmount
        }

        fun setRoleId(roleId: String?) = apply {
            this.roleId = roleId
        }

        fun setServerId(serverId: String?) = apply {
            this.serverId = serverId
        }

        fun setExt(ext: String?) = apply {
            this.ext = ext
        }

        /**
         * Can be called repeatedly; each call returns a separate snapshot.
         */
        fun build() = PayDetailsParams(this)
    }
}
