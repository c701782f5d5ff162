/*
 * Wraps GBCommonSDK initialization and account and activity reporting. A successful init sets a
 * shared flag. Until then, login, register, game-active reporting and setGameActivity do nothing,
 * and the reporting methods return false. Reporting goes through IDataLinkService, and each
 * reporting method returns false when the SDK provides no such service.
 */
package com.xd.sdk.wrapper.gb.douyin.utils

import android.app.Activity
import android.content.Context
import android.util.Log

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback
import com.bytedance.ttgame.tob.common.host.api.config.InitConfig
import com.bytedance.ttgame.tob.optional.datalink.api.IDataLinkService
import com.xd.sdk.wrapper.gb.douyin.IInitResultCallback

object DYGBSDKHelper {

    /**
     * Set only in onSuccess and never reset, so a failed init leaves it false and a later
     * successful init can still set it.
     */
    private var isInit = false

    private fun checkInit(): Boolean {
        if (!isInit) {
            Log.w("GBWrapper", "SDK has not been initialized!")
            return false
        }
        return true
    }

    /**
     * A null or empty channel passes a null config instead of building one; the callback may be
     * null.
     */
    fun init(activity: Activity, channel: String?, callback: IInitResultCallback?) {
        // 渠道为空时不传入配置
        val initConfig = if (channel.isNullOrEmpty()) null else {
            InitConfig.Builder().packageChannel(channel).build()
        }
        GBCommonSDK.init(activity, object : InitCallback {
            // The failure is wrapped in an IllegalStateException carrying the SDK's code and
            // message.
            override fun onFailed(errorCode: Int, errorMessage: String?) {
                callback?.onResult(
                    Result.failure<Boolean>(
                        IllegalStateException("init failed: code:$errorCode, msg:$errorMessage")
                    )
                )
            }

            override fun onSuccess() {
                // The flag is set before the callback runs, so code inside the callback can
                // already use the reporting methods.
                isInit = true
                callback?.onResult(Result.success(true))
            }
        }, initConfig)
    }

    /**
     * Unlike the other methods, this does not check the init flag.
     */
    fun onCreate(applicationContext: Context) {
        GBCommonSDK.onCreate(applicationContext)
    }

    fun onLogin(xdId: String): Boolean {
        if (!checkInit()) {
            return false
        }
        // A null service skips the let block and falls through to false.
        GBCommonSDK.getService(IDataLinkService::class.java)?.let {
            return it.onAccountLogin(xdId, 0L)
        }
        return false
    }

    fun onRegister(xdId: String): Boolean {
        if (!checkInit()) {
            return false
        }
        GBCommonSDK.getService(IDataLinkService::class.java)?.let {
            return it.onAccountRegister(xdId)
        }
        return false
    }

    fun onGameActive(): Boolean {
        if (!checkInit()) {
            return false
        }
        GBCommonSDK.getService(IDataLinkService::class.java)?.let {
            return it.onGameActive()
        }
        return false
    }

    fun setGameActivity(activity: Activity) {
        if (!checkInit()) {
            return
        }
        // Silently skipped when init has not yet succeeded.
        GBCommonSDK.setGameActivity(activity)
    }
}
