/*
 * Pairs a nullable scope with a nullable code. Both are read-only once constructed.
 */
package com.xd.intl.account.v2.bean

data class WebSessionCode(
        val scope: String?,
        val code: String?
)
