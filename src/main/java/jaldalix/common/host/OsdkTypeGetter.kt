/*
 * A function object that reads osdkType from ICoreDataService on every invoke, so the value is
 * never cached here.
 */
package jaldalix.common.host

import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager

object OsdkTypeGetter: () -> String{

    private fun getOsdkType2(): String {
        return ServiceManager.getService(ICoreDataService::class.java)
            .osdkType
    }

    override fun invoke(): String {
        return getOsdkType2()
    }
}
