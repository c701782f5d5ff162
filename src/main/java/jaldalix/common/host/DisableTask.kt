/*
 * A Runnable that turns Glog off by calling setEnabled(false).
 */
package jaldalix.common.host

object DisableTask: Runnable {

    override fun run() {
        Glog.setEnabled(false)
    }
}
