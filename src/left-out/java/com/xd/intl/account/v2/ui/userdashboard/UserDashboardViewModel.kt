/*
 * Turns UI actions into an auth-code request and publishes the outcome as view states. States go
 * into a BehaviorSubject that is exposed read-only through hide(), so each subscriber first
 * receives the latest state. applyCode emits Loading(true) on subscribe, then Error or
 * LoadTokenSessionWeb, and Loading(false) when the request finishes.
 */
package com.xd.intl.account.v2.ui.userdashboard

import com.xd.intl.account.utils.AccountApiManager
import com.xd.intl.account.v2.bean.WebSessionCode
import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.net.NetworkObserver
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

class UserDashboardViewModel {

	companion object {
		private const val SCOPE = "userinfo"
	}

	/**
	 * A new subscriber immediately receives the most recent state.
	 */
	private val _viewStateSubject = BehaviorSubject.create<UserDashboardViewState>()
	private val _disposable = CompositeDisposable()

	val viewStateSubject: Observable<UserDashboardViewState> = _viewStateSubject.hide()

	/**
	 * The requested scope is fixed to SCOPE, and the returned WebSessionCode's code goes to the
	 * activity unchanged.
	 */
	private fun applyCode() {
		AccountApiManager.applyCode(SCOPE)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.doOnSubscribe {
				_disposable.add(it)
				renderViewState(UserDashboardViewState.Loading(true))
			}
			.doFinally {
				renderViewState(UserDashboardViewState.Loading(false))
			}
			.subscribe(object : NetworkObserver<WebSessionCode>() {
				override fun onRequestFailure(networkError: NetworkError) {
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

	fun clear() {
		_disposable.clear()
	}

	/**
	 * Only LoadData starts a request, and any other action is ignored.
	 */
	fun onAction(action: UserDashboardAction) {
		_disposable.add(Observable.just(action)
			.throttleFirst(1, TimeUnit.SECONDS)
			.subscribe {
				when (action) {
					UserDashboardAction.LoadData -> {
						applyCode()
					}

					else -> {
					}
				}
			})
	}
}
