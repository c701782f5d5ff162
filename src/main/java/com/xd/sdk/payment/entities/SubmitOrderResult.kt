/*
 * Carries only whether an order submission succeeded.
 */
package com.xd.sdk.payment.entities

data class SubmitOrderResult(val isSuccess: Boolean)
