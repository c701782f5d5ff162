/*
 * Maps any error from the upstream Single to a NetworkError and hands it to the subclass's
 * handleNetworkError as a side effect. It then re-emits that mapped error, so subscribers still
 * receive it.
 */
package com.xd.intl.common.net.transformer

import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.utils.NetworkUtils
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer

/**
 * 网络错误拦截转换，子类实现错误处理
 * 从[Throwable]到[NetworkError]的映射[NetworkUtils.throwableMap2NetworkError]
 */
abstract class RxNetworkErrorTransformer<T> : SingleTransformer<T, T> {
    override fun apply(upstream: Single<T>): SingleSource<T> {
        return upstream.onErrorResumeNext { throwable ->
            val errorMap = NetworkUtils.throwableMap2NetworkError<T>(throwable)
            handleNetworkError(errorMap)
            Single.error(errorMap)
        }
    }

    /**
     * Runs before the mapped error reaches subscribers.
     */
    abstract fun handleNetworkError(networkError: NetworkError)
}
