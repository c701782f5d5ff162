// Stand-in for TapSDK 3's bootstrap (com.tapsdk.bootstrap), which TapSdk3Impl calls. The
// wrapper only picks TapSDK 3 when com.tds.common.TapCommon is present, which no stand-in
// provides, so these TapSDK 3 stand-ins are compiled but not chosen; they keep the config.
package com.tapsdk.bootstrap

import android.app.Activity
import com.tds.common.entities.TapConfig

object TapBootstrap {
    @JvmStatic
    var config: TapConfig? = null
        private set

    @JvmStatic
    fun init(activity: Activity, config: TapConfig) {
        this.config = config
    }
}
