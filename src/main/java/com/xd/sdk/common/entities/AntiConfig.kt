/*
 * Holds on/off switches and age-limit dialog texts; omitted values default to true, except
 * useAgeRange (false), and texts default to empty.
 */
package com.xd.sdk.common.entities

data class AntiConfig(
    val enable: Boolean = true,
    val showSwitchAccount: Boolean = true,
    val useAgeRange: Boolean = false,
    val ageLimitTitle: String = "",
    val ageLimitContent: String = "",
    val ageLimitConfirm: String = "",
    val purchaseCheck:Boolean = true

)
