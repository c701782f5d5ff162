/*
 * Implements NpthDelegate by passing each of its three calls, with the arguments unchanged, to the
 * matching NpthWrapper function.
 */
package jaldalix.common.host

import android.content.Context
import com.bytedance.ttgame.tob.common.host.delegate.api.delegate.NpthDelegate

internal class NpthDelegateImpl : NpthDelegate {

    override fun addOrReplaceTag(key: String, value: String) {
        NpthWrapper.addOrReplaceTag(key, value)
    }

    override fun initNpth(context: Context) {
        NpthWrapper.init(context)
    }

    override fun reportCustomError(message: String, type: String, throwable: Throwable) {
        NpthWrapper.reportCustomError(message, type, throwable)
    }
}
