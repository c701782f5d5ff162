/*
 * Lets a nullable activity show the shared loading dialog with the default timeout.
 */
package com.xd.sdk.core.widget

import android.app.Activity

fun Activity?.showLoading() {
    LoadingManager.showLoading(this)
}
