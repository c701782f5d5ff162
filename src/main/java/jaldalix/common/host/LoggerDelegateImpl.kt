package jaldalix.common.host

import android.content.Context
import com.bytedance.ttgame.tob.common.host.delegate.api.delegate.ALoggerDelegate
import com.bytedance.ttgame.tob.common.host.delegate.api.delegate.LoggerWriter

/**
 * 模块名称: Logger 委托实现层
 *
 * 功能概述:
 * 实现 ALoggerDelegate 接口, 提供日志系统的初始化入口和日志写入能力。
 *
 * 核心职责:
 * 提供日志能力的初始化入口（initALogger），调用 ALoggerInitializer.init() 完成初始化。
 * 提供统一的 LoggerWriter 实例（延迟创建）。
 */
class LoggerDelegateImpl : ALoggerDelegate {

  // Lazy initialization of LoggerWriter

  private val writer: LoggerWriter by lazy {
    // Built on the first getLoggerWriter call; Kotlin's default lazy is synchronized, so
    // concurrent callers share one instance.
    LoggerWriterImpl()
  }

  override fun getLoggerWriter(): LoggerWriter {
    return writer
  }

  override fun initALogger(context: Context) {

    ALoggerInitializer.init(context)
  }

}
