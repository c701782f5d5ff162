/*
 * Runs checkTask at most once per 500 ms window. The first schedule call posts it, and later calls
 * are dropped until that run finishes.
 */
package jaldalix.optional.applog

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

class Throttler(@JvmField val checkTask: Runnable) : HandlerTask() {
    /**
     * Read and written both by schedule and by the posted run. It is set to true in init, so the
     * first call is accepted.
     */
    @Volatile
    @JvmField
    var ready: Boolean
    override fun schedule() {
        if (PatchProxy.proxy(
                arrayOfNulls(0),
                this,
                patchRedirect,
                false,
                "e7b38c3fbfdb5ab8d475d79b08a23c02"
            ) != null || !ready
        ) {
            return
        }
        // Cleared before posting so that repeat calls return above. For example, calls at 0, 200
        // and 600 ms run checkTask at 500 and 1100 ms.
        ready = false
        handler.removeCallbacks(checkTask)
        handler.postDelayed(object : Runnable {
            override fun run() {
                if (PatchProxy.proxy(arrayOfNulls(0), this, delayedRunPatchRedirect, false,
                        "b499a53bbf7ba713f158efe8d1ac0b8c"
                    ) != null
                ) {
                    return
                }
                checkTask.run()
                // Reset only after checkTask returns, which lets schedule accept the next call.
                ready = true
            }
        }, 500)
    }

    companion object {
        @JvmField
        var patchRedirect: ChangeQuickRedirect? = null

        @JvmField
        var delayedRunPatchRedirect: ChangeQuickRedirect? = null
    }

    init {
        ready = true
    }
}
