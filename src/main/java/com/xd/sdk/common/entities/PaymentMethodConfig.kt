/*
 * Pairs a channel type with a recommend flag and an integer weight.
 */
package com.xd.sdk.common.entities

data class PaymentMethodConfig(val isRecommend:Boolean,val weight:Int, val channelType:Int)
