package com.xd.sdk.common.base

import com.xd.sdk.common.callback.OnNetReqResultListener
import com.xd.sdk.common.utils.NetworkUtils
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import io.reactivex.observers.DisposableObserver
import java.io.IOException
import retrofit2.HttpException
import retrofit2.Response

/**
 * @ClassName NetRespObserver
 * @description :  统一response的result观察者
 */
class NetRespObserver<T>(private val listener: OnNetReqResultListener<T>? = null) :  DisposableObserver<T>() {

    override fun onError(th: Throwable) {
        if (EnvHelper.isLogDebuggable()) {
            th.printStackTrace()
        }
        XDLogger.e("onNetResponse error: $th")
        // For HttpException the error body is parsed and the listener gets th.code() with the parsed error.
        if (th is HttpException) {
            //Retrofit.Response的错误
            NetworkUtils.parseResponseErrorBody(th.response()) {
                //http code error
                listener?.onFailure(th.code(), it)
            }
        } else if (th is IOException) {
            //网络断开
            listener?.onFailure(1029, XDGError(60040, th.message))
        } else {
            // Non-IO throwables report 1028, IOExceptions 1029; both wrap the message in XDGError
            // 60040.
            listener?.onFailure(1028, XDGError(60040, th.message))
        }
    }

    /**
     * With a null listener every result is silently dropped.
     */
    override fun onNext(t: T & Any) {
        //retrofit.Response判断
        if (t is Response<*>){
            // A Response is split by isSuccessful(): true goes to onSuccess, otherwise onFailure gets t.code()
            // with the parsed error body.
            if(t.isSuccessful()){
                //is success
                listener?.onSuccess(t)
                return
            }else{
                NetworkUtils.parseResponseErrorBody(t) {
                    listener?.onFailure(t.code(), it)
                }
                return
            }
        }else{
            // Any other value is passed through as success.
            listener?.onSuccess(t)
        }
    }

    override fun onComplete() {
    }
}
