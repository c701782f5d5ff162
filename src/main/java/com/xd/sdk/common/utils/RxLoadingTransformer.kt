package com.xd.sdk.common.utils

import B.j_2
import android.app.Activity
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import java.lang.ref.WeakReference

/**
 * Keeps only a weak reference to the activity; if it is collected first, get() yields null.
 */
internal object RxLoadingTransformer {

    @JvmStatic
    fun <T : Any> newAutoLoadingTransformer(activity: Activity): j_2<T, T> {
        val weakReference = WeakReference(activity)
        return j_2 { upstream ->
            upstream
                .l {
                    weakReference.get().showLoading()
                }
                .g {
                    LoadingManager.dismissLoading()
                }
        }
    }
}
