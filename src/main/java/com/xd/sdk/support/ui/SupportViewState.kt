/*
 * States the view model emits to the support dialog: loading on or off, a resolved URL, or a
 * failure.
 */
package com.xd.sdk.support.ui

sealed interface SupportViewState {

    /**
     * 加载中
     */
    data class Loading(val isLoading: Boolean) : SupportViewState

    data class GetSupportUrlSuccess(
        val url: String,
        val isXD: Boolean
    ) : SupportViewState

    data class GetSupportUrlError(
        val error: Throwable
    ) : SupportViewState
}
