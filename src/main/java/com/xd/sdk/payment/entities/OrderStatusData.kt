/*
 * Wraps a numeric order status and classifies it; any status other than 0, 3 or 4 satisfies none
 * of the checks.
 */
package com.xd.sdk.payment.entities

/**
 * Description
 * 订单状态查询实体类
 */
data class OrderStatusData(
    val orderStatus: Int
) {

    fun isSuccess(): Boolean {
        return orderStatus == 0
    }

    fun isFailure(): Boolean {
        return orderStatus == 3
    }

    fun isCancel(): Boolean {
        return orderStatus == 4
    }
}
