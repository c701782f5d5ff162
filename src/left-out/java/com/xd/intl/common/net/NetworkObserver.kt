/*
 * Base SingleObserver that turns every outcome into either onRequestSuccess or onRequestFailure
 * with a NetworkError. Thrown errors and unsuccessful Retrofit responses are both converted and
 * routed through NetworkUtils.checkNetworkBlock, which receives the failure callback as its block.
 */
package com.xd.intl.common.net

import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.NetworkUtils
import com.xd.intl.common.utils.XDLogger

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

import retrofit2.Response

abstract class NetworkObserver<DATA> : SingleObserver<DATA> {

    override fun onSubscribe(d: Disposable) {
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
            // Other throwables are first mapped to a NetworkError, so subclasses only ever receive
            // that type.
            val mappedError = NetworkUtils.throwableMap2NetworkError(e)
            NetworkUtils.checkNetworkBlock(mappedError) {
                XDLogger.e("onNetResponse error: code=${mappedError.bizCode}, msg=${mappedError.detailMsg}")
                onRequestFailure(mappedError)
            }
        }
    }

    override fun onSuccess(data: DATA) {
        if (data is Response<*>) {
            // An HTTP error status arrives here as success data. Its error body becomes the
            // failure, and the return keeps onRequestSuccess from also running.
            if (!data.isSuccessful) {
                val err = NetworkUtils.convertErrorBody2NetworkError(data)
                NetworkUtils.checkNetworkBlock(err) {
                    onRequestFailure(err)
                }
                return
            }
        }
        onRequestSuccess(data)
    }

    abstract fun onRequestSuccess(data: DATA)

    abstract fun onRequestFailure(networkError: NetworkError)

}
