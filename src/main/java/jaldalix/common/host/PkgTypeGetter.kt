/*
 * A function object that reads osdkPkgType from the ICoreDataService config on each invoke, and
 * returns 0 when the config is null.
 */
package jaldalix.common.host

import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager

object PkgTypeGetter: () -> Int{

    private fun getOsdkPkgType(): Int {
        return ServiceManager.getService(ICoreDataService::class.java)
            .config?.osdkPkgType ?: 0
    }

    override fun invoke(): Int {
        return getOsdkPkgType()
    }
}
