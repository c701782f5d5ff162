/*
 * Implements LoggerWriter by handing each level's tag, message and optional throwable unchanged to
 * the matching Logger method, with one method each for debug, error, info, verbose and warning.
 */
package jaldalix.common.host

import com.bytedance.common.utility.Logger
import com.bytedance.ttgame.tob.common.host.delegate.api.delegate.LoggerWriter

/**
 * 将日志转发到 Logger 输出。
 */
class LoggerWriterImpl : LoggerWriter {
  override fun d(tag: String, msg: String, tr: Throwable?) {
    Logger.d(tag, msg, tr)
  }

  override fun e(tag: String, msg: String, tr: Throwable?) {
    Logger.e(tag, msg, tr)
  }

  override fun i(tag: String, msg: String, tr: Throwable?) {
    Logger.i(tag, msg, tr)
  }

  override fun v(tag: String, msg: String, tr: Throwable?) {
    Logger.v(tag, msg, tr)
  }

  override fun w(tag: String, msg: String, tr: Throwable?) {
    Logger.w(tag, msg, tr)
  }
}
