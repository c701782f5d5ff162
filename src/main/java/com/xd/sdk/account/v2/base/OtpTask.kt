/*
 * Contract for a task that runs against an Activity and yields one T through a Single.
 */
package com.xd.sdk.account.v2.base

import android.app.Activity

import io.reactivex.Single

interface OtpTask<T> {
    fun process(activity: Activity): Single<T>
}
