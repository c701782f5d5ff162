/*
 * Groups three nullable string identifiers into one immutable value.
 */
package com.xd.sdk.common.bean

data class ADReportCompleteParams(val userId:String?,val clientId:String?,val tClientId:String?)
