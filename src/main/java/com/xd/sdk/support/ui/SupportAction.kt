/*
 * Defines the actions the support screen sends to its view model.
 */
package com.xd.sdk.support.ui

import com.xd.sdk.support.domain.model.CustomerServiceReqParams

sealed interface SupportAction {

    /**
     * 初始化
     */
    data class Get(
        val params: CustomerServiceReqParams,
    ) : SupportAction
}
