/*
 * A Runnable singleton that calls Glog.reset when run.
 */
package jaldalix.common.host

object ResetTask: Runnable {

    override fun run() {
        Glog.reset()
    }
}
