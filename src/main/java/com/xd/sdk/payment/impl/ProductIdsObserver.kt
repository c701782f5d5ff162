package com.xd.sdk.payment.impl

import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.net.convert2XDGError
import com.xd.sdk.common.utils.NetworkUtils
import com.xd.sdk.payment.entities.XDGProductInfo
import io.reactivex.observers.DisposableSingleObserver

/**
 * Receives a product query: the list, or the failure as an XDGError (a server error keeps the
 * server's code and message).
 */
abstract class ProductIdsObserver : DisposableSingleObserver<List<XDGProductInfo>>() {

    abstract fun onGetProductList(productSkuInfo: List<XDGProductInfo>)

    abstract fun onError(error: XDGError)

    override fun onSuccess(t: List<XDGProductInfo>) {
        onGetProductList(t)
    }

    override fun onError(e: Throwable) {
        onError(e as? XDGError ?: NetworkUtils.throwableMap2NetworkError(e).convert2XDGError())
    }
}
