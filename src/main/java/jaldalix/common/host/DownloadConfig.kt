/*
 * Holds download settings parsed from the "osdk_download_config" settings entry; load() falls back
 * to a fresh instance, so callers always receive an object.
 */
package jaldalix.common.host

import com.bytedance.ttgame.tob.common.host.framework.cache.SettingsJsonParser
import com.google.gson.annotations.SerializedName

internal class DownloadConfig {

    companion object {

        private const val SETTINGS_NAME = "osdk_download_config"

        fun load(): DownloadConfig {
            // A null parse gives the defaults: receiver flag false and both settings strings "{}".
            return SettingsJsonParser.parse(DownloadConfig::class.java, SETTINGS_NAME)
                    ?: DownloadConfig()
        }
    }

    @SerializedName("app_install_receiver")
    var appInstallReceiver: Boolean = false

    @SerializedName("downloader_init_settings")
    var downloaderInitSettings: String = "{}"

    @SerializedName("app_task_builder_settings")
    var appTaskBuilderSettings: String = "{}"
}
