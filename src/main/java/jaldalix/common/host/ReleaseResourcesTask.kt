/*
 * A Runnable singleton that calls Glog.releaseResources when run.
 */
package jaldalix.common.host

object ReleaseResourcesTask: Runnable {

    override fun run() {
        Glog.releaseResources()
    }

}
