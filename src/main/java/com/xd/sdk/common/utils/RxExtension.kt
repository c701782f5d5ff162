/*
 * Kotlin extensions for RxJava streams used by the SDK's network calls. ioToMain and
 * runWithActivity subscribe on the IO scheduler and deliver results on the Android main thread.
 * runWithActivity feeds results to an OnNetReqResultListener through NetRespObserver, optionally
 * adding a loading transformer tied to an activity. The safe emitter helpers skip delivery once
 * the subscriber has disposed.
 */
package com.xd.sdk.common.utils

import io.reactivex.Observable
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import android.app.Activity
import com.xd.sdk.common.base.NetRespObserver
import com.xd.sdk.common.callback.OnNetReqResultListener
import io.reactivex.Single

fun <T : Any> Single<T>.ioToMain(): Single<T> {
    return this.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}

fun <T : Any> Observable<T>.ioToMain(): Observable<T> {
    return this.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}

/**
 * onError is skipped whenever isDisposed() returns true.
 */
fun <T : Any> SingleEmitter<T>.safeOnError(throwable: Throwable) {
    if (!this.isDisposed()) {
        this.onError(throwable)
    }
}

/**
 * Mirrors safeOnError for successful results.
 */
fun <T : Any> SingleEmitter<T>.safeOnSuccess(result: T) {
    if (!this.isDisposed()) {
        this.onSuccess(result)
    }
}

/**
 * The loading transformer is applied only when autoLoadingEnable is true; null or false subscribes
 * without it.
 */
fun <T : Any> Observable<T>.runWithActivity(activity: Activity, result: OnNetReqResultListener<T>, autoLoadingEnable: Boolean? = false) {
    if (autoLoadingEnable == true) {
        this.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .compose(RxLoadingTransformer.newAutoLoadingTransformer(activity)).subscribe(NetRespObserver(result))
    }else{
        this.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(NetRespObserver(result))
    }
}
