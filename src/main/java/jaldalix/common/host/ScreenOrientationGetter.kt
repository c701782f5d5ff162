/*
 * A function object that reads screenOrientation from the ICoreDataService config on every invoke,
 * and returns the string unknow when the config or that value is null.
 */
package jaldalix.common.host

import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager

object ScreenOrientationGetter: () -> String{

    private fun getScreenOrientation(): String {
        return ServiceManager.getService(ICoreDataService::class.java)
            .config?.screenOrientation ?: "unknow"
    }

    override fun invoke(): String {
        return getScreenOrientation()
    }
}
