/*
 * Holds the identifiers a payment request carries, with every field a non-null string. newBuilder
 * returns a Builder whose chained setters record nullable values. build then converts them,
 * turning null into an empty string and filling a missing or empty gameOrderId with a random UUID.
 */
package com.xd.sdk.payment.api

import java.util.UUID

/**
 * 用于记录调用支付必须参数的java bean类
 *
 */
class XDGPaymentParams private constructor(
    val gameOrderId: String = "",
    val productId: String = "",
    val roleId: String = "",
    val serverId: String = "",
    val ext: String = "",
    val pendingPurchaseToken: String = ""
) {

    /**
     * Instances come only from Builder.build because the constructor is private; JvmStatic lets
     * Java call XDGPaymentParams.newBuilder().
     */
    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }

    class Builder {
        /**
         * Nullable here; build is where null is replaced.
         */
        private var gameOrderId: String? = null
        private var productId: String? = null
        private var productName: String? = null
        private var payAmount: Double = 0.0
        private var roleId: String? = null
        private var serverId: String? = null
        private var ext: String? = null
        private var pendingPurchaseToken: String? = null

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

        fun setPendingPurchaseToken(pendingPurchaseToken: String?) = apply {
            this.pendingPurchaseToken = pendingPurchaseToken
        }

        /**
         * Example: a null or "" gameOrderId gives a fresh random UUID on each call, so two builds
         * from one builder get different ids, while "A1" stays "A1"; every other null field
         * becomes "".
         */
        fun build() = XDGPaymentParams(
            gameOrderId = if (this.gameOrderId.isNullOrEmpty()) UUID.randomUUID().toString() else this.gameOrderId ?: "",
            productId = this.productId ?: "",
            roleId = this.roleId ?: "",
            serverId = this.serverId ?: "",
            ext = this.ext ?: "",
            pendingPurchaseToken = this.pendingPurchaseToken ?: ""
        )
    }
}
