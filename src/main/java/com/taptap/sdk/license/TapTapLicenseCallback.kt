/*
 * The single method takes no arguments and reports only a pass.
 */
package com.taptap.sdk.license

/**
 * TapTap 授权结果回调：授权通过时回调
 */
interface TapTapLicenseCallback {
    fun onLicenseSuccess()
}
