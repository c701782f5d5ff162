/*
 * Delays checkTask until calls to schedule stop: each call cancels the pending run and posts a new
 * one 100 ms later.
 */
package jaldalix.optional.applog

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

class Debouncer(@JvmField val checkTask: Runnable) : HandlerTask() {
    override fun schedule() {
        if (PatchProxy.proxy(
                arrayOfNulls(0),
                this,
                patchRedirect,
                false,
                "388be570112400707547690446c46124"
            ) != null
        ) {
            return
        }
        // For example, calls at 0, 50 and 120 ms produce a single run, at 220 ms.
        handler.removeCallbacks(checkTask)
        handler.postDelayed(checkTask, 100)
    }

    companion object {
        @JvmField
        var patchRedirect: ChangeQuickRedirect? = null
    }
}
