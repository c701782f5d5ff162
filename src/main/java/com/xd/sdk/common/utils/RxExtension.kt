package com.xd.sdk.common.utils

import B.f_2
import B.m_2
import D.a_2
import android.app.Activity
import com.xd.sdk.common.base.NetRespObserver
import com.xd.sdk.common.callback.OnNetReqResultListener
import io.reactivex.Single

fun <T : Any> Single<T>.ioToMain(): Single<T> {
    return this.subscribeOn(S.a_2.b()).observeOn(a_2.a())
}

fun <T : Any> f_2<T>.ioToMain(): f_2<T> {
    return this.L(S.a_2.b()).C(a_2.a())
}

/**
 * onError is skipped whenever a() returns true.
 */
fun <T : Any> m_2<T>.safeOnError(throwable: Throwable) {
    if (!this.a()) {
        this.onError(throwable)
    }
}

fun <T : Any> m_2<T>.safeOnSuccess(result: T) {
    if (!this.a()) {
        this.onSuccess(result)
    }
}

/**
 * Only autoLoadingEnable == true adds the loading transformer. False and null take the plain path,
 * and both deliver results through NetRespObserver.
 */
fun <T : Any> f_2<T>.runWithActivity(activity: Activity, result: OnNetReqResultListener<T>, autoLoadingEnable: Boolean? = false) {
    if (autoLoadingEnable == true) {
        this.L(S.a_2.b()).C(a_2.a())
            .c(RxLoadingTransformer.newAutoLoadingTransformer(activity)).a(NetRespObserver(result))
    }else{
        this.L(S.a_2.b()).C(a_2.a()).a(NetRespObserver(result))
    }
}
