/*
 * States the dashboard view model emits: a loading toggle, an error with an optional message, or
 * an auth code.
 */
package com.xd.intl.account.v2.ui.userdashboard

sealed interface UserDashboardViewState {
	data class Loading(val isLoading: Boolean) : UserDashboardViewState
	data class Error(val errorMsg: String?) : UserDashboardViewState
	data class LoadTokenSessionWeb(val authCode: String?) : UserDashboardViewState
}
