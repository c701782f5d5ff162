/*
 * Base Single observer that splits network results into success and failure callbacks for
 * subclasses. Unsuccessful Retrofit responses and every thrown error become a NetworkError, which
 * is passed to NetworkUtils.checkNetworkBlock together with the failure callback.
 */
package com.xd.sdk.common.net

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import com.xd.sdk.common.utils.NetworkUtils
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import retrofit2.Response

/**
 * 网络请求观察者
 *
 * @param DATA 返回数据类型
 */
abstract class NetworkObserver<DATA> : SingleObserver<DATA> {

    abstract fun onRequestSuccess(data: DATA)
    abstract fun onRequestFailure(networkError: NetworkError)

    override fun onSubscribe(d: Disposable) {
    }

    override fun onSuccess(data: DATA & Any) {
        // A Response delivered as data can still carry an error status, so it is checked before
        // being treated as success.
        if (data is Response<*> && !data.isSuccessful) {
            val networkError = NetworkUtils.convertErrorBody2NetworkError(data)
            NetworkUtils.checkNetworkBlock(networkError) {
                onRequestFailure(networkError)
            }
        } else {
            onRequestSuccess(data)
        }
    }

    override fun onError(e: Throwable) {
        if (EnvHelper.isLogDebuggable()) {
            e.printStackTrace()
        }
        if (e is NetworkError) {
            NetworkUtils.checkNetworkBlock(e) {
                XDLogger.e("onNetResponse error: code=${e.bizCode}, msg=${e.detailMsg}")
                onRequestFailure(e)
            }
        } else {
            // Any other throwable is mapped first, so onRequestFailure always receives a
            // NetworkError.
            NetworkUtils.throwableMap2NetworkError(e).let { networkError ->
                NetworkUtils.checkNetworkBlock(networkError) {
                    XDLogger.e("onNetResponse error: code=${networkError.bizCode}, msg=${networkError.detailMsg}")
                    onRequestFailure(networkError)
                }
            }
        }
    }
}
