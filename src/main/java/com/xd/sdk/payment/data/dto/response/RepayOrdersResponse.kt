/*
 * Wraps a list of RepayOrderDto entries, and the list itself may be null.
 */
package com.xd.sdk.payment.data.dto.response

data class RepayOrdersResponse(val list: List<RepayOrderDto>?)
