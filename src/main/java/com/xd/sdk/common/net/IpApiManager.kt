/*
 * Asks the IP area service for the device's region, tags the result as IP-based, caches it, and
 * delivers it to the observer on the main thread.
 */
package com.xd.sdk.common.net

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.xd.sdk.common.bean.XDGRegionInfo
import com.xd.sdk.common.utils.LocalCacheManager

object IpApiManager {

    fun fetchIpRegionInfo(networkObserver: NetworkObserver<XDGRegionInfo>) {
        val areaInformation = Api.getInstance().ipApiService.getAreaInformation()
        // singleOrError turns the stream into a Single that fails if no item arrives, so the
        // observer gets one success or one error.
        areaInformation
            .map { data ->
                data.apply {
                    locationInfoType = "ip"
                    LocalCacheManager.saveRegionInfo(this)
                }
            }
            .singleOrError()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                networkObserver
            )
    }
}
