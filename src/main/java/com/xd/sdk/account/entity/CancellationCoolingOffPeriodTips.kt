/*
 * Holds the title, body and both button labels for a cooling-off tip shown during cancellation,
 * and all of them may be null.
 */
package com.xd.sdk.account.entity

data class CancellationCoolingOffPeriodTips(
    val title: String?,
    val content: String?,
    val negativeButton: String?,
    val positiveButton: String?
)
