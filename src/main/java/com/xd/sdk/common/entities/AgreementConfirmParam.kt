package com.xd.sdk.common.entities

/**
 * Body of POST /api/account/v1/agreement/confirm: which agreement (region, version) the user
 * accepted on this device, with each option's choice in extras.
 */
data class AgreementConfirmParam(
    val clientId: String?,
    val deviceId: String?,
    val region: String?,
    val version: String?,
    val userId: String?,
    val extras: Map<String, Any>?
)
