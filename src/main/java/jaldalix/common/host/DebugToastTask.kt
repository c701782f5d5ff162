/*
 * Shows a long toast prefixed with [debug_mode] using the context in Glog.contextRef, and does
 * nothing if that reference or its context is null.
 */
package jaldalix.common.host

import android.widget.Toast

class DebugToastTask(private val message: String) : Runnable {
    override fun run() {
        val contextRef = Glog.contextRef
        contextRef?.let {
            val context = it.get()
            if (context != null) {
                Toast.makeText(context, "[debug_mode]$message", Toast.LENGTH_LONG).show()
            }
        }
    }
}
