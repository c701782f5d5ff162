/*
 * Fetches a customer support URL and publishes the outcome as a stream of view states. An action
 * given to onAction is dispatched to getSupportUrl, which picks the logged-in or anonymous
 * request, wraps it in loading on and off states, and pushes success or error into a
 * BehaviorSubject. Observers read that subject through a read-only view, and all request and
 * action subscriptions share one CompositeDisposable that release clears.
 */
package com.xd.sdk.support.ui

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.support.XDSupportManager
import com.xd.sdk.support.bean.SupportBean
import com.xd.sdk.support.data.api.SupportApiManager
import com.xd.sdk.support.domain.model.CustomerServiceReqParams
import com.xd.sdk.support.ui.SupportAction.Get
import com.xd.sdk.support.ui.SupportViewState.GetSupportUrlError
import com.xd.sdk.support.ui.SupportViewState.GetSupportUrlSuccess
import com.xd.sdk.support.ui.SupportViewState.Loading

import java.util.concurrent.TimeUnit

internal class SupportViewModel(
    private val isLogin: Boolean
) {

    /**
     * Keeps the latest state, so a subscriber that arrives late still receives the most recent
     * one.
     */
    private val _viewStateSubject: BehaviorSubject<SupportViewState> = BehaviorSubject.create()

    val viewStateSubject = _viewStateSubject.hide()

    private val _disposable = CompositeDisposable()

    /**
     * When not logged in, the anonymous id from XDSupportManager is sent along with params.
     */
    internal fun getSupportUrl(params: CustomerServiceReqParams) {
        val supportObservable = if (isLogin)
            SupportApiManager.getUserCustomerSupportUrl(params)
        else
            SupportApiManager.getAnonymousCustomerSupportUrl(
                XDSupportManager.getInstance().anonymousId,
                params
            )

        // Loading(true) is emitted when the request is subscribed and Loading(false) on
        // completion, error or disposal, so the spinner is turned off in every outcome.
        supportObservable
            .doOnSubscribe { renderViewState(Loading(true)) }
            .doFinally { renderViewState(Loading(false)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<SupportBean>() {
                override fun onRequestFailure(networkError: NetworkError) {
                    renderViewState(GetSupportUrlError(networkError))
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    // Registered so that release can cancel a request that is still in flight.
                    _disposable.add(d)
                }

                override fun onRequestSuccess(data: SupportBean) {
                    // A null or empty url counts as a failure: url "" yields GetSupportUrlError
                    // with the message "URL is empty" rather than a success.
                    data.url?.takeIf { it.isNotEmpty() }
                        ?.let {
                            renderViewState(GetSupportUrlSuccess(it, data.isXD()))
                        } ?: renderViewState(GetSupportUrlError(Throwable("URL is empty")))
                }
            })
    }

    private fun renderViewState(viewState: SupportViewState) {
        _viewStateSubject.onNext(viewState)
    }

    /**
     * Errors raised while dispatching an action are dropped by the empty error handler.
     */
    fun onAction(action: SupportAction) {
        _disposable.add(
            Observable.just(action)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(
                    {
                        when (action) {
                            is Get -> getSupportUrl(action.params)
                        }
                    }, { }
                )
        )
    }

    fun release() {
        // clear disposes every held subscription but leaves the container usable for later
        // actions.
        if (_disposable.size() > 0) {
            _disposable.clear()
        }
    }
}
