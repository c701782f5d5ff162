/*
 * RxJava observer that maps network results onto OnNetReqResultListener. Errors and non-2xx
 * Retrofit Responses become onFailure with a code and a parsed XDGError, and anything else becomes
 * onSuccess. With a null listener, results are only logged.
 */
package com.xd.intl.common.base

import com.xd.intl.common.callback.OnNetReqResultListener
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.NetworkUtils
import com.xd.intl.common.utils.XDLogger
import io.reactivex.observers.DisposableObserver
import java.io.IOException
import retrofit2.HttpException
import retrofit2.Response

class NetRespObserver<T>(
    private val listener: OnNetReqResultListener<T>? = null
): DisposableObserver<T>() {

    override fun onError(th: Throwable) {
        if (EnvHelper.isLogDebuggable()) {
            th.printStackTrace()
        }

        XDLogger.e("onNetResponse error: $th")

        if (th is HttpException) { // not 2xx
            // Here the failure code is the HTTP status, for example 500, and the error body is
            // parsed by NetworkUtils before the callback.
            NetworkUtils.parseResponseErrorBody(th.response()) {
                listener?.onFailure(th.code(), it)
            }
        } else if (th is IOException) { // network exception
            // Connection and I/O failures report 1029; every other throwable falls to 1028 below.
            listener?.onFailure(1029, XDGError(1029, th.message))
        } else { // other exception
            listener?.onFailure(1028, XDGError(1028, th.message))
        }
    }

    override fun onNext(t: T) {
        // Needed when the stream emits Response<T>: a 404 response arrives through onNext, so it
        // is reported here as onFailure(404, parsed error) and onSuccess is skipped.
        if (t is Response<*>) {
            if (!t.isSuccessful) { // not 2xx
                NetworkUtils.parseResponseErrorBody(t) {
                    listener?.onFailure(t.code(), it)
                }
                return
            }
        }
        listener?.onSuccess(t)
    }

    override fun onComplete() {
    }
}
