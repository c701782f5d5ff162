/*
 * Exposes, under the XDPaymentCN service, a getUPPayTaskImpl method that returns a new
 * UnionPayTaskImpl on each call, typed as Any.
 */
package com.xd.sdk.payment.cn.isc

import androidx.annotation.Keep
import com.xd.sdk.core.isc.IscMethod
import com.xd.sdk.core.isc.IscService
import com.xd.sdk.payment.cn.UnionPayTaskImpl
import kotlin.jvm.JvmStatic

@IscService(value = "XDPaymentCN")
@Keep
object IscPaymentCN {
    @JvmStatic
    @IscMethod("getUPPayTaskImpl")
    fun getUPPayTaskImpl(): Any {
        return UnionPayTaskImpl()
    }
}
