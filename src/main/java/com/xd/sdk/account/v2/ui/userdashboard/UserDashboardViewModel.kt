package com.xd.sdk.account.v2.ui.userdashboard

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import com.xd.sdk.account.utils.AccountApiManager
import com.xd.sdk.account.v2.bean.WebSessionCode
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import java.util.concurrent.TimeUnit

class UserDashboardViewModel {
    companion object {
        private const val SCOPE = "userinfo"
    }

    private val _viewStateSubject: BehaviorSubject<UserDashboardViewState> =
        BehaviorSubject.create<UserDashboardViewState>()

    val viewStateSubject: Observable<UserDashboardViewState> = _viewStateSubject.hide()

    private val _disposable: CompositeDisposable = CompositeDisposable()

    /**
     * Loading is set true on subscribe and false on termination. Success passes data.code on even
     * when it is null.
     */
    internal fun applyCode() {
        // Loading is shown when the request starts and hidden when it ends
        AccountApiManager.applyCode(SCOPE)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                _disposable.add(it)
                renderViewState(UserDashboardViewState.Loading(isLoading = true))
            }.doFinally {
                renderViewState(UserDashboardViewState.Loading(isLoading = false))
            }
            .subscribe(object : NetworkObserver<WebSessionCode>() {
                override fun onRequestFailure(networkError: NetworkError) {
                    // The message may be null; the activity supplies a default.
                    renderViewState(UserDashboardViewState.Error(networkError.errorMsg))
                }

                override fun onRequestSuccess(data: WebSessionCode) {
                    renderViewState(UserDashboardViewState.LoadTokenSessionWeb(data.code))
                }
            })
    }

    private fun renderViewState(viewState: UserDashboardViewState) {
        _viewStateSubject.onNext(viewState)
    }

    /**
     * Cancels subscriptions held in _disposable, such as actions not yet handled.
     */
    fun clear() {
        _disposable.clear()
    }

    /**
     * Every call builds its own one-item stream, so the one-second throttle drops nothing and
     * repeated calls each request a code.
     */
    fun onAction(action: UserDashboardAction) {
        // Actions are throttled to one a second
        _disposable.add(
            Observable.just(action)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    when (action) {
                        UserDashboardAction.LoadData -> {
                            applyCode()
                        }
                    }
                }
        )
    }
}
