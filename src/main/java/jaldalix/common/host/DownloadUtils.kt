/*
 * Download helpers: recover the host's original Context from the plugin framework's wrapper types,
 * parse JSON without throwing, and pick a download directory, creating it if missing.
 */
package jaldalix.common.host

import android.content.Context
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.volcengine.zeus.PluginContext
import com.volcengine.zeus.activity.GenerateProxyActivity
import com.volcengine.zeus.wrapper.PluginActivityWrapper
import com.volcengine.zeus.wrapper.PluginApplicationWrapper
import com.volcengine.zeus.wrapper.PluginFragmentActivityWrapper
import org.json.JSONObject
import java.io.File

object DownloadUtils {
  private const val DEFAULT_DOWNLOAD_PATH = "osdk_download/default"
  private const val TAG = "DownloadUtils"

  // 从插件包装的 Context 中取回宿主原始 Context
  fun unwrapContext(context: Context): Context {
    // Each wrapper type gives back its stored original context or activity; if that field is null,
    // or the context is none of these types, the argument itself is returned.
    return if (context is PluginContext) {
      context.mOriginContext ?: context
    } else if (context is PluginFragmentActivityWrapper) {
      context.originActivity ?: context
    } else if (context is PluginActivityWrapper) {
      context.mOriginActivity ?: context
    } else if (context is PluginApplicationWrapper) {
      context.mOriginApplication ?: context
    } else if (context is GenerateProxyActivity) {
      context.mTargetActivity ?: context
    } else context
  }

  fun parseJson(json: String): JSONObject {
    return try {
      JSONObject(json)
    } catch (e: Exception) {
      // Malformed input gives an empty JSONObject instead of an exception reaching the caller.
      JSONObject()
    }
  }

  fun resolveDownloadDir(context: Context, savePath: String): String {
    return if (savePath.isBlank()) {
      // A blank savePath (empty or only whitespace) uses a subdirectory of the app's external
      // files dir; if getExternalFilesDir returns null, the result is an empty string.
      val dir = context.getExternalFilesDir(DEFAULT_DOWNLOAD_PATH) ?: return ""
      ensureDirAndGetPath(dir)
    } else {
      ensureDirAndGetPath(File(savePath))
    }
  }

  private fun ensureDirAndGetPath(dest: File): String {
    return try {
      // mkdir creates only the final directory level and its result is not checked, so the
      // absolute path is returned whether or not creation worked; exceptions are logged and the
      // path is still returned.
      if (!dest.exists()) {
        dest.mkdir()
      }
      dest.absolutePath
    } catch (e: Exception) {
      ALogger.i(TAG, "mkdir error", e)
      dest.absolutePath
    }
  }

}
