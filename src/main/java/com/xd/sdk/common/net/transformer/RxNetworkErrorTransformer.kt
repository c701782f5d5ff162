package com.xd.sdk.common.net.transformer

import B.p_2
import B.q

import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.utils.NetworkUtils

import io.reactivex.Single

abstract class RxNetworkErrorTransformer<T> internal constructor() : q<T, T> {
    abstract fun handleNetworkError(networkError: NetworkError)

    override fun apply(upstream: Single<T>): p_2<T> {
        // Every upstream error is mapped, handed to handleNetworkError, then emitted again, so
        // subscribers still fail. Success passes through untouched.
        return upstream.onErrorResumeNext { throwable ->
            val error = NetworkUtils.throwableMap2NetworkError(throwable)
            handleNetworkError(error)
            Single.error(error)
        }
    }
}
