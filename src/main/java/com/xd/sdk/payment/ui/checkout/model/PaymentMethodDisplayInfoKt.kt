/*
 * Maps a payment channel config to display info, choosing an in-app or QR-code variant depending
 * on whether the matching payment app is installed. The recommended flag is copied through
 * unchanged, and unsupported channel types throw.
 */
@file:JvmName("PaymentMethodDisplayInfoKt")

package com.xd.sdk.payment.ui.checkout.model

import android.content.Context

import com.xd.sdk.common.entities.PaymentMethodConfig
import com.xd.sdk.common.utils.WeChatUtils
import com.xd.sdk.core.utils.AppUtils
import com.xd.sdk.payment.R as R_2
import com.xd.sdk.payment.utils.AlipayApiHelper

fun PaymentMethodConfig.map2DisplayInfo(context: Context) : PaymentMethodDisplayInfo {
    return when(channelType) {
        // 微信
        3 -> {
            // When WeChat is installed, the direct pay option is shown; otherwise the user gets
            // the scan variant with useQrCode set.
            if (WeChatUtils.isWeChatAppInstalled(context)) {
                PaymentMethodDisplayInfo("微信支付", icon = R_2.drawable.icon_wxpay, DisplayType.WeChatPay, isRecommend = isRecommend)
            } else {
                PaymentMethodDisplayInfo("微信扫码", icon = R_2.drawable.icon_wechat_scan, DisplayType.WeChatPayQr, useQrCode = true, isRecommend = isRecommend)
            }
        }
        // 支付宝
        4 -> {
            if (AlipayApiHelper.isAlipayInstalledNative(context)) {
                PaymentMethodDisplayInfo("支付宝", icon = R_2.drawable.icon_alipay, DisplayType.Alipay, isRecommend = isRecommend)
            } else {
                PaymentMethodDisplayInfo("支付宝扫码", icon = R_2.drawable.icon_alipay_scan, DisplayType.AlipayQr, useQrCode = true, isRecommend = isRecommend)
            }
        }
        // 银联云闪付
        21 -> {
            // Unlike the other channels, this one keeps one display type and only flips useQrCode:
            // false when the com.unionpay package exists, true when it does not.
            PaymentMethodDisplayInfo("银联云闪付", icon = R_2.drawable.icon_union_pay, DisplayType.CloudQuickPay, useQrCode = !AppUtils.checkApkExist(context, "com.unionpay"), isRecommend = isRecommend)
        }
        else -> {
            throw IllegalArgumentException("Unsupported channel type: $channelType")
        }
    }
}
