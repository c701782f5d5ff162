/*
 * Builds a transformer that shows loading when the stream is subscribed and dismisses it on
 * completion, error or disposal.
 */
package com.xd.sdk.common.utils

import io.reactivex.ObservableTransformer
import android.app.Activity
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import java.lang.ref.WeakReference

internal object RxLoadingTransformer {

    @JvmStatic
    fun <T : Any> newAutoLoadingTransformer(activity: Activity): ObservableTransformer<T, T> {
        // Held weakly so the stream does not keep the activity alive; once the activity is
        // collected, showLoading is called on null.
        val weakReference = WeakReference(activity)
        return ObservableTransformer { upstream ->
            upstream
                .doOnSubscribe {
                    weakReference.get().showLoading()
                }
                .doFinally {
                    LoadingManager.dismissLoading()
                }
        }
    }
}
