package com.xd.sdk.payment.data.dto.request

// 预下单校验
data class ChannelPreCheckParams(
    val channelType: Int,
    val productSkuCode: String,
    val roleId: String,
    val serverId: String,

    val urlParams: ChannelPreCheckUrlParams,
    val extra: ChannelPreCheckExtraParams
)
