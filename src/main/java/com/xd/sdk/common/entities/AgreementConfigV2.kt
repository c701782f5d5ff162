/*
 * Plain holder of nullable agreement data: two sets of title, summary and prompt texts, labels for
 * agree, disagree and agree-all, plus option configs and sub-agreements.
 */
package com.xd.sdk.common.entities

data class AgreementConfigV2(
    val agreementVersion: String?,
    val agreementRegion: String?,
    val titleFirst: String?,
    val summaryFirst: String?,
    val promptFirst: String?,
    val title: String?,
    val summary: String?,
    val prompt: String?,
    val agree: String?,
    val disagree: String?,
    val agreeAll: String?,
    val options: List<AgreementOptionConfig>?,
    val agreements: List<SubAgreement>?
)
