package com.xd.sdk.account.v2.ui.userdashboard

import B.f_2
import T.a_2
import com.xd.sdk.account.utils.AccountApiManager
import com.xd.sdk.account.v2.bean.WebSessionCode
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import java.util.concurrent.TimeUnit

class UserDashboardViewModel {
    companion object {
        private const val SCOPE = "userinfo"
    }

    private val _viewStateSubject: a_2<UserDashboardViewState> =
        a_2.T<UserDashboardViewState>()

    val viewStateSubject: f_2<UserDashboardViewState> = _viewStateSubject.w()

    private val _disposable: E.a_2 = E.a_2()

    /**
     * Loading is set true on subscribe and false on termination. Success passes data.code on even
     * when it is null.
     */
    internal fun applyCode() {
        // Loading is shown when the request starts and hidden when it ends
        AccountApiManager.applyCode(SCOPE)
            .g {
                renderViewState(UserDashboardViewState.Loading(isLoading = true))
            }.e {
                renderViewState(UserDashboardViewState.Loading(isLoading = false))
            }.r(S.a_2.b())
            .n(D.a_2.a())
            .a(object : NetworkObserver<WebSessionCode>() {
                override fun onRequestFailure(networkError: NetworkError) {
                    // The message may be null; the activity supplies a default.
                    renderViewState(UserDashboardViewState.Error(networkError.getErrorMsg()))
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
     * Cancels subscriptions held in _disposable, such as actions still waiting out their delay.
     */
    fun clear() {
        _disposable.c()
    }

    /**
     * Every call schedules its own delayed run, so repeated calls each request a code.
     */
    fun onAction(action: UserDashboardAction) {
        // Actions are handled after a one second delay
        _disposable.b(
            f_2.A(action)
                .M(1, TimeUnit.SECONDS)
                .H {
                    when (action) {
                        UserDashboardAction.LoadData -> {
                            applyCode()
                        }
                    }
                }
        )
    }
}
