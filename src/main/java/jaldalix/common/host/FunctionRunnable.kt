/*
 * Wraps a Kotlin lambda as a Runnable that calls it when run.
 */
package jaldalix.common.host

class FunctionRunnable(private val function: () -> Unit): Runnable {
    override fun run() {
        function.invoke()
    }
}
