package com.xd.sdk.common.entities

/**
 * Answer of POST /api/account/v1/agreement/confirm.
 */
data class AgreementConfirmResult(
    val region: String?,
    val version: String?
)
