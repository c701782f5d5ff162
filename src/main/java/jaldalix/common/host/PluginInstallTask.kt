/*
 * Installs plugins in order: Glog is prepared and given the list, downloaded plugins are
 * installed, each listed name is fetched, and then Glog finishes.
 */
package jaldalix.common.host

import com.volcengine.zeus.Zeus

class PluginInstallTask(private val list: List<String>): Runnable {

    override fun run() {
        val manager = Glog
        manager.prepareInstall()
        manager.setPluginList(list)
        Zeus.installFromDownloadDir()
        for (it in list) {
            Zeus.fetchPlugin(it)
        }
        manager.finishInstall()
    }
}
