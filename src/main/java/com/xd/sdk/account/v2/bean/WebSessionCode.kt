/*
 * Holds a scope and code pair, either of which may be null.
 */
package com.xd.sdk.account.v2.bean

data class WebSessionCode(val scope: String?, val code: String?)
