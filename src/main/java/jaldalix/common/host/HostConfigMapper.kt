/*
 * Every public call reads RemoteConfigHolder.fetchConfig() again, so the result reflects whatever
 * config is current at that moment. buildLaunchTasks turns each launch strategy into a
 * LaunchRecord carrying its process, class, method, thread, message, throwable and OS fields. It
 * pairs that record with a handler picked from the strategy type, the current retry count and the
 * given context, and keeps config order. buildCrashPortraits copies each crash portrait entry
 * field by field into a CrashPortrait. Retry count and timeout fall back to defaults when the
 * configured value is not positive.
 */
package jaldalix.common.host

import android.content.Context
import com.bytedance.ttgame.library.luffy.Luffy
import com.volcengine.zeus.Zeus

/**
 * 模块名称: Host 配置映射与崩溃画像服务
 *
 * 功能概述:
 * 将远程配置中的启动策略和崩溃画像映射为宿主侧使用的数据，
 * 并提供任务重试次数与超时时间（未配置时使用默认值）。
 *
 * 核心职责:
 * 根据启动策略构建启动任务（LaunchTask），并按策略类型创建对应的策略处理器：
 * del_folder -> DeleteFolderTask
 * del_file -> DeleteFileTask
 * clear_db -> ClearDbHandler
 * clear_settings -> SettingsClearTask
 * clear_all -> ClearAllHandler
 * handle_plugin -> PluginHandlerImpl（插件下载许可控制）
 * 根据崩溃画像配置构建 CrashPortrait 列表。
 */

object HostConfigMapper {
  private const val TYPE_DEL_FOLDER = "del_folder"
  private const val TYPE_DEL_FILE = "del_file"
  private const val TYPE_CLEAR_DB = "clear_db"
  private const val TYPE_CLEAR_SETTINGS = "clear_settings"
  private const val TYPE_CLEAR_ALL = "clear_all"
  private const val TYPE_HANDLE_PLUGIN = "handle_plugin"

  private const val DEFAULT_RETRY_COUNT = 3
  private const val DEFAULT_TIMEOUT_MILLIS = 10000L

  /**
   * Reads the package name, version and the "isAllow" flag from a JSON string. Missing keys, or a
   * failed parse, leave an empty name, version 0 and download not allowed.
   */
  public class PluginHandlerImpl(jsonObject: String?) : StrategyHandler("DownloadPluginHandler") {
    var pluginPackageName: String = ""
    var version: Int = 0
    var allowDownload: Boolean = false

    init {
      try {
        val obj = org.json.JSONObject(jsonObject)
        pluginPackageName = obj.optString("pluginPackageName")
        version = obj.optInt("version")
        allowDownload = obj.optBoolean("isAllow")
      } catch (e: Exception) {
        // 解析失败时保留默认值
      }
    }


    override fun doHandle(context: Context?) {
      // Runs with whatever values the constructor kept, so after a failed parse Zeus receives an
      // empty package name, version 0 and false.
      Zeus.setAllowDownloadPlugin(pluginPackageName, version, allowDownload);
    }

    override fun getHandlerName(): String {
      return "DownloadPluginHandler"
    }
  }

  class SettingsClearHandler(private val settingsName: String) : SettingsClearTask.SettingsClearer {
    override fun execute(): Boolean {
      // Removes the entry named settingsName from the remote config repository in Luffy; the
      // method returns true regardless of what the removal did.
      Luffy.getInstance().remove(ConstantsHolder.REMOTE_CONFIG_REPO, settingsName)
      return true
    }
  }

  private fun createHandler(
    type: String,
    param: String
  ): StrategyHandler? {
    // An unknown type yields null, and buildLaunchTasks still adds a LaunchTask with that null
    // handler; clear_all is the only type that ignores param.
    return when (type) {
      TYPE_CLEAR_ALL -> ClearAllHandler()
      TYPE_DEL_FOLDER -> DeleteFolderTask(param)
      TYPE_DEL_FILE -> DeleteFileTask(param)
      TYPE_CLEAR_DB -> ClearDbHandler(param)
      TYPE_CLEAR_SETTINGS -> SettingsClearTask(SettingsClearHandler(param))
      TYPE_HANDLE_PLUGIN->PluginHandlerImpl(param)
      else -> null
    }
  }

  fun buildLaunchTasks(context: Context?): List<LaunchTask<*>> {
    val tasks = mutableListOf<LaunchTask<*>>()
    val config = RemoteConfigHolder.fetchConfig()

    // A null strategy list leaves the task list empty.
    config.launchStrategies?.forEach { strategy ->
      val record = LaunchRecord().apply {
        processName = strategy.processName
        clazzName = strategy.clazzName
        methodName = strategy.methodName
        threadName = strategy.threadName
        detailMessage = strategy.detailMessage
        throwableClassName = strategy.throwableClassName
        osVersion = strategy.osVersion
      }

      val handler = createHandler(
        type = strategy.strategyType,
        param = strategy.param
      )
      // The retry count is looked up again for each strategy, so every task built in one call gets
      // the value current at that point.
      tasks.add(LaunchTask<Any>(record, handler, getRetryCount(),context))
    }

    return tasks
  }

  fun getTimeoutMillis(): Long {
    val millis = RemoteConfigHolder.fetchConfig().timeoutMillis
    // Zero or a negative value gives 10000 ms.
    return if (millis > 0) millis else DEFAULT_TIMEOUT_MILLIS
  }

  fun getRetryCount(): Int {
    val count = RemoteConfigHolder.fetchConfig().retryCount
    // For example, a configured 0 or -2 gives 3, while 5 stays 5.
    return if (count > 0) count else DEFAULT_RETRY_COUNT
  }

  fun buildCrashPortraits(): List<CrashPortrait> {
    return mutableListOf<CrashPortrait>().apply {
      RemoteConfigHolder.fetchConfig().crashPortraits?.forEach {
        add(CrashPortrait().apply {
          processName = it.processName
          clazzName = it.clazzName
          methodName = it.methodName
          threadName = it.threadName
          updateVersion = it.updateVersion
          detailMessage = it.detailMessage
          throwableClassName = it.throwableClassName
          osVersion = it.osVersion
        })
      }
    }
  }

}
