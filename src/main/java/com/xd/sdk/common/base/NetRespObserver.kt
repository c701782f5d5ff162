package com.xd.sdk.common.base

import com.xd.sdk.common.callback.OnNetReqResultListener
import com.xd.sdk.common.utils.NetworkUtils
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import io.reactivex.observers.a_2
import java.io.IOException
import retrofit2.j_2
import retrofit2.u

/**
 * @ClassName NetRespObserver
 * @description :  统一response的result观察者
 */
class NetRespObserver<T>(private val listener: OnNetReqResultListener<T>? = null) :  a_2<T>() {

    override fun onError(th: Throwable) {
        if (EnvHelper.isLogDebuggable()) {
            th.printStackTrace()
        }
        XDLogger.e("onNetResponse error: $th")
        // For j_2 the error body is parsed and the listener gets th.a() with the parsed error.
        if (th is j_2) {
            //Retrofit.Response的错误
            NetworkUtils.parseResponseErrorBody(th.c()) {
                //http code error
                listener?.onFailure(th.a(), it)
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
    override fun onNext(t: T) {
        //retrofit.Response判断
        if (t is u<*>){
            // A u value is split by f(): true goes to onSuccess, otherwise onFailure gets t.b()
            // with the parsed error body.
            if(t.f()){
                //is success
                listener?.onSuccess(t)
                return
            }else{
                NetworkUtils.parseResponseErrorBody(t) {
                    listener?.onFailure(t.b(), it)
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
