package jaldalix.common.host

import android.content.Context
import android.content.pm.ApplicationInfo
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData

/**
 * The app's channel (the SDK's package channel) and whether it is a debuggable build.
 */
object AppEnvUtil {
    fun channel(context: Context): String {
        return CommonCoreData.getInstance().config?.channel ?: ""
    }

    fun isDebug(context: Context?): Boolean {
        val flags = context?.applicationInfo?.flags ?: return false
        return flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }
}
