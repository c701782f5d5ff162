/*
 * States the dashboard view model emits: a failure message, an auth code for the page, or a
 * loading flag.
 */
package com.xd.sdk.account.v2.ui.userdashboard

sealed interface UserDashboardViewState {
    data class Error(val errorMsg: String?) : UserDashboardViewState

    data class LoadTokenSessionWeb(val authCode: String?) : UserDashboardViewState

    data class Loading(val isLoading: Boolean) : UserDashboardViewState
}
