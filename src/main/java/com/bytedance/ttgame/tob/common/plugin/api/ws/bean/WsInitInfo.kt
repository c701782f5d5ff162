/*
 * Holds the settings for opening a channel: ids, app and device details, candidate URLs and
 * free-form extras. The nested Builder writes straight into one WsInitInfo and hands that same
 * object back from build. The explicit getters return the stored fields and collections as they
 * are.
 */
package com.bytedance.ttgame.tob.common.plugin.api.ws.bean

class WsInitInfo {
    @JvmField
    var channelId: Int = 0
    @JvmField
    var fpid: Int = 0
    @JvmField
    var appKey: String = ""
    @JvmField
    var aid: Int = 0
    @JvmField
    var appVersion: Int = 0
    @JvmField
    var deviceId: String = ""
    @JvmField
    var installId: String = ""
    @JvmField
    val urls = ArrayList<String>()
    @JvmField
    val extras = HashMap<String, String>()

    fun getChannelId(): Int {
        return channelId
    }

    fun getFPID(): Int {
        return fpid
    }

    fun getAppKey(): String {
        return appKey
    }

    fun getAid(): Int {
        return aid
    }

    fun getAppVersion(): Int {
        return appVersion
    }

    fun getDeviceId(): String {
        return deviceId
    }

    fun getInstallId(): String {
        return installId
    }

    /**
     * Returns the live list under a read-only type; later url calls on the same builder still
     * change it.
     */
    fun getUrls(): List<String> {
        return urls
    }

    fun getExtras(): Map<String, String> {
        return extras
    }

    override fun toString(): String {
        return "WsInitInfo(channelId = $channelId, fpid = $fpid, appKey = \'$appKey\'," +
                "aid = $aid, appVersion = $appVersion, deviceId = \'$deviceId\', installId = \'$installId\', urls = $urls, extras = $extras)"
    }


    /**
     * build returns the one instance created here, so calling build twice yields the same object,
     * and setters used afterwards still change it.
     */
    class Builder constructor(channelId: Int) {
        private val wsInitInfo = WsInitInfo()

        init {
            wsInitInfo.channelId = channelId
        }

        fun fpid(fpid: Int): Builder {
            wsInitInfo.fpid = fpid
            return this
        }

        fun appKey(appKey: String): Builder {
            wsInitInfo.appKey = appKey
            return this
        }

        fun appInfo(aid: Int, appVersion: Int): Builder {
            wsInitInfo.aid = aid
            wsInitInfo.appVersion = appVersion
            return this
        }

        fun deviceInfo(deviceId: String, installId: String): Builder {
            wsInitInfo.deviceId = deviceId
            wsInitInfo.installId = installId
            return this
        }

        /**
         * Appends without checking for duplicates, so url("a") followed by urls(listOf("a"))
         * leaves two entries.
         */
        fun url(url: String): Builder {
            wsInitInfo.urls.add(url)
            return this
        }

        fun urls(urls: List<String>): Builder {
            wsInitInfo.urls.addAll(urls)
            return this
        }

        /**
         * A repeated key replaces the earlier value, and extras merges the same way.
         */
        fun extra(key: String, value: String): Builder {
            wsInitInfo.extras[key] = value
            return this
        }

        fun extras(extras: Map<String, String>): Builder {
            wsInitInfo.extras.putAll(extras)
            return this
        }

        fun build(): WsInitInfo {
            return wsInitInfo
        }
    }
}
