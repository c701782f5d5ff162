/*
 * Sends the plugin framework's logger calls to Glog at the matching level, adding the prefix
 * [z_log] to each tag.
 */
package jaldalix.common.host

import com.volcengine.zeus.log.IZeusLogger

/**
 * @Description 插件框架日志转接口适配
 */
class ZeusLoggerAdapter : IZeusLogger {

    override fun e(tag: String?, message: String?, tr: Throwable?) {
        // String templates turn a null tag or message into the text null, so Glog always gets
        // non-null strings.
        Glog.logE("[z_log]$tag", "$message", tr)
    }

    override fun i(tag: String?, message: String?) {
        Glog.logI("[z_log]$tag", "$message")
    }

    override fun v(tag: String?, message: String?) {
        Glog.logV("[z_log]$tag", "$message")
    }

    override fun w(tag: String?, message: String?) {
        Glog.logW("[z_log]$tag", "$message")
    }

    override fun w(tag: String?, message: String?, tr: Throwable?) {
        Glog.logW("[z_log]$tag", "$message", tr)
    }

}
