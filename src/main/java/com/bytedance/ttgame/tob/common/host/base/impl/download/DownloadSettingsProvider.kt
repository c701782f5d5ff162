/*
 * Supplies downloader settings by parsing the loaded config's init settings into JSON on each get
 * call, with nothing cached here.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.download

import jaldalix.common.host.DownloadConfig
import jaldalix.common.host.DownloadUtils
import org.json.JSONObject
import osdk.com.ss.android.socialbase.downloader.depend.IDownloadSettings

internal class DownloadSettingsProvider(private val downloadConfig: DownloadConfig) : IDownloadSettings {
    override fun get(): JSONObject {
        return DownloadUtils.parseJson(downloadConfig.downloaderInitSettings)
    }
}
