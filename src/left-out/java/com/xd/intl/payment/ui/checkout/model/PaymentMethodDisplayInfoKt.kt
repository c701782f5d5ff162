/*
 * Turns a payment method config into the display info the checkout shows, choosing app or QR
 * payment by checking which payment apps are installed on the device. Because that check runs at
 * call time, the same config can map differently on different devices. The JvmName keeps Java
 * callers using the class name PaymentMethodDisplayInfoKt.
 */
@file:JvmName("PaymentMethodDisplayInfoKt")

package com.xd.intl.payment.ui.checkout.model

import android.content.Context

import com.xd.intl.common.entities.PaymentMethodConfig
import com.xd.intl.common.utils.AppUtils
import com.xd.intl.common.utils.WeChatUtils
import com.xd.intl.payment.R
import com.xd.intl.payment.utils.AlipayApiHelper

/**
 * Channel 3 and 4 pick app or QR by installed app, 21 always maps to QuickPass, and any other
 * value throws, so mixed lists need filtering or a catch; isRecommend is copied through unchanged.
 */
fun PaymentMethodConfig.map2DisplayInfo(context: Context): PaymentMethodDisplayInfo {
    return when (channelType) {
        // WeChat Pay: app payment if installed, otherwise QR code
        3 -> {
            if (WeChatUtils.isWeChatAppInstalled(context)) {
                PaymentMethodDisplayInfo(
                    "微信支付",
                    R.drawable.icon_wxpay,
                    DisplayType.WeChatPay,
                    isRecommend = isRecommend
                )
            } else {
                // The positional true sets useQrCode, marking this entry as a QR flow.
                PaymentMethodDisplayInfo(
                    "微信扫码",
                    R.drawable.icon_wechat_scan,
                    DisplayType.WeChatPayQr,
                    true,
                    isRecommend = isRecommend
                )
            }
        }
        // Alipay: app payment if installed, otherwise QR code
        4 -> {
            if (AlipayApiHelper.isAlipayInstalledNative(context)) {
                PaymentMethodDisplayInfo(
                    "支付宝",
                    R.drawable.icon_alipay,
                    DisplayType.Alipay,
                    isRecommend = isRecommend
                )
            } else {
                PaymentMethodDisplayInfo(
                    "支付宝扫码",
                    R.drawable.icon_alipay_scan,
                    DisplayType.AlipayQr,
                    true,
                    isRecommend = isRecommend
                )
            }
        }
        // UnionPay QuickPass: QR code when the UnionPay app is missing
        21 -> {
            // useQrCode is the negated package check: with com.unionpay installed it is false,
            // otherwise true, while the display type stays CloudQuickPay.
            PaymentMethodDisplayInfo(
                "银联云闪付",
                R.drawable.icon_union_pay,
                DisplayType.CloudQuickPay,
                !AppUtils.checkApkExist(context,"com.unionpay"),
                isRecommend = isRecommend
            )
        }
        else -> {
            // Any unlisted channel, such as 5, throws instead of getting a default entry.
            throw IllegalArgumentException("Unsupported channel type: ${this.channelType}")
        }
    }
}
