/*
 * Converts any upstream error into a NetworkError and hands it to the subclass's
 * handleNetworkError hook. It then re-emits that error, so downstream still sees the failure.
 */
package com.xd.sdk.common.net.transformer

import io.reactivex.SingleSource
import io.reactivex.SingleTransformer

import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.utils.NetworkUtils

import io.reactivex.Single

abstract class RxNetworkErrorTransformer<T> internal constructor() : SingleTransformer<T, T> {
    abstract fun handleNetworkError(networkError: NetworkError)

    override fun apply(upstream: Single<T>): SingleSource<T> {
        return upstream.onErrorResumeNext { throwable ->
            val error = NetworkUtils.throwableMap2NetworkError(throwable)
            handleNetworkError(error)
            Single.error(error)
        }
    }
}
